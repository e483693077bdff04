/*
 * Widget that draws one image at (x, y), loading it from imagePath on the first paint and keeping
 * it afterwards. In centered mode the image is fitted into a 40 by 20 box offset by baseY.
 * Otherwise baseY is set to 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget {

    public String imagePath;
    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 18;
    public Image image = null;
    public int tileCount = 0;
    public boolean shown = true;
    public boolean centered = false;
    public int baseY;

    public ImageItem(String imagePath, int x, int y, int frameIndex,
            final ScreenTag screen, BaseScreen parent) {
        super(parent);
        baseY = AppUtil.getDefaultLevel();
        this.imagePath = imagePath;
        this.x = x;
        this.y = y;
    }

    public final boolean paintContent(Graphics g) {
        if (!this.shown) {
            return false;
        }
        // A failed load draws nothing. Because image stays null, loading is tried again on the
        // next paint.
        try {
            int offsetY = 0;
            if (this.image == null) {
                this.image = ImageLoader.loadImage(this.imagePath);
                // Counts 10 px tiles and rounds up: a 25 px wide image gives 2, and the check
                // raises it to 3.
                this.tileCount = this.image.getWidth() / 10;
                if (this.tileCount * 10 != this.image.getWidth()) {
                    ++this.tileCount;
                }
            }
            this.height = this.image.getHeight();
            this.width = this.image.getWidth();
            
            int offsetX = 0;
            if (this.centered) {
                // A 30 by 16 image is shifted 5 right and 2 down. Larger images get negative
                // offsets.
                offsetY = (20 - this.height) / 2;
                offsetX = (40 - this.width) / 2;
            } else {
                // After one uncentred paint, baseY stays 0 even if centered is set later.
                baseY = 0;
            }
            g.drawImage(this.image, this.x + offsetX, this.y + baseY + offsetY, Graphics.LEFT | Graphics.TOP);
        } catch (Exception ex) {
        }
        return false;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void clear() {
        this.imagePath = null;
        this.image = null;
    }
}
