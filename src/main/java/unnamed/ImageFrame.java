package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Panel frame built from one corner image, mirrored into all four corners, with a filled middle.
 */
public class ImageFrame extends SlidingPanel {
    public Image frameImage;
    public Image iconImage;
    public Image cornerImage;

    public ImageFrame(BaseScreen screen) {
        super(screen);

        // A failed load is ignored; the failing image and every one after it stay null.
        try {
            this.frameImage = ImageLoader.loadImage("/Cg.SCI");

            this.iconImage = ImageLoader.loadImage("/Tj.SCI");

            this.cornerImage = ImageLoader.loadImage("/PCl.SCI");
        } catch (Exception e) {
        }
    }

    /**
     * The panel is centred on centerX and centerY. panelX and panelY hold its top-left corner. The
     * corners are clipped to the panel, then the clip is reset to the full screen.
     */
    public void drawPanel(Graphics graphics, int centerX, int centerY) {
        this.panelX = centerX - this.panelWidth / 2;
        this.panelY = centerY - this.panelHeight / 2;
        graphics.setClip(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        graphics.drawImage(this.frameImage, this.panelX, this.panelY, Graphics.LEFT | Graphics.TOP);
        // Each mirrored or turned copy is anchored at its own corner.
        graphics.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), Sprite.TRANS_MIRROR, this.panelX + this.panelWidth, this.panelY, Graphics.RIGHT | Graphics.TOP);
        graphics.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), Sprite.TRANS_ROT180, this.panelX + this.panelWidth, this.panelY + this.panelHeight, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawRegion(this.frameImage, 0, 0, this.frameImage.getWidth(), this.frameImage.getHeight(), Sprite.TRANS_MIRROR_ROT180, this.panelX, this.panelY + this.panelHeight, Graphics.LEFT | Graphics.BOTTOM);
        graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
        graphics.setColor(221, 196, 46);
        // Two fills cover the middle: one inset 89 px at the sides and 3 px at top and bottom, one
        // full width and inset 9 px.
        graphics.fillRect(this.panelX + 89, this.panelY + 3, this.panelWidth - 178, this.panelHeight - 6);
        graphics.fillRect(this.panelX, this.panelY + 9, this.panelWidth, this.panelHeight - 18);
        // The icon sits centred with its bottom 4 px below the panel top.
        graphics.drawImage(this.iconImage, centerX, this.panelY + 4, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.drawImage(this.cornerImage, this.panelX + 3, this.panelY + 3, Graphics.LEFT | Graphics.TOP);
    }

    public void releaseImage() {
        this.frameImage = null;
        this.iconImage = null;
        this.cornerImage = null;
        super.releaseImage();
    }
}
