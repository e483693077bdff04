/*
 * Draws a tooltip bubble: a tiled interior, four copies of one 8-by-8 corner region, four tiled
 * edge strips and a grey outline, followed by the tooltip's byte text laid out by the shared
 * Tahoma 8.5 font. The handle image is drawn upright, bottom-anchored at arrowY, when
 * arrowAtBottom is true. Otherwise it is turned 180 degrees and bottom-anchored at targetBottom
 * plus arrowOffset. The outline leaves a gap in the bubble edge where the handle meets it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BorderBox extends Tooltip {

    public BorderBox(int x, int y, int width, int height, ContentsView.BookScreen book, BaseScreen screen) {
        super(x, y, width, height, book, screen);
    }

    public final void drawBubble(Graphics graphics, int x, int y, int width, int height, boolean arrowAtBottom, int arrowX, int arrowY) {
        // The interior is the box inset by 8 px on every side, so a 100-by-60 box gets an 84-by-44
        // tile area starting at (x+8, y+8), and the corners and edges cover the margin around it.
        this.drawTiledLayer(graphics, x + 8, y + 8, width - 16, height - 16);
        graphics.drawImage(this.cornerImage, x, y, Graphics.LEFT | Graphics.TOP);
        // The same 8-by-8 region serves all four corners: mirrored for top-right, mirrored and
        // turned for bottom-left, turned 180 for bottom-right, each anchored at its own corner of
        // the box.
        graphics.drawRegion(this.cornerImage, 0, 0, 8, 8, Sprite.TRANS_MIRROR, x + width, y, Graphics.RIGHT | Graphics.TOP);
        graphics.drawRegion(this.cornerImage, 0, 0, 8, 8, Sprite.TRANS_MIRROR_ROT180, x, y + height, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawRegion(this.cornerImage, 0, 0, 8, 8, Sprite.TRANS_ROT180, x + width, y + height, Graphics.RIGHT | Graphics.BOTTOM);
        if (arrowAtBottom) {
            graphics.drawImage(this.handleImage, arrowX, arrowY, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            graphics.drawRegion(this.handleImage, 0, 0, this.handleImage.getWidth(), this.handleImage.getHeight(), Sprite.TRANS_ROT180, arrowX, this.targetBottom + this.arrowOffset, Graphics.LEFT | Graphics.BOTTOM);
        }

        this.drawTiledLayer(graphics, x + 8, y, width - 16, 8);
        this.drawTiledLayer(graphics, x + 8, y + height - 8, width - 16, 8);
        this.drawTiledLayer(graphics, x, y + 8, 8, height - 16);
        this.drawTiledLayer(graphics, x + width - 8, y + 8, 8, height - 16);
        graphics.setColor(76, 76, 76);
        // The border line leaves a gap where the arrow joins the bubble
        if (arrowAtBottom) {
            graphics.drawLine(x + 8, y, x + width - 8, y);
            // With arrowX 40 and the handle at the bottom, the bottom line runs up to x 48 and
            // resumes at 62. With the handle at the top, the top line stops at 40 and resumes at
            // 56.
            graphics.drawLine(x + 8, y + height - 1, arrowX + 8, y + height - 1);
            graphics.drawLine(arrowX + 22, y + height - 1, x + width - 8, y + height - 1);
        } else {
            graphics.drawLine(x + 8, y + height - 1, x + width - 8, y + height - 1);
            graphics.drawLine(x + 8, y, arrowX, y);
            graphics.drawLine(arrowX + 16, y, x + width - 8, y);
        }

        graphics.drawLine(x, y + 8, x, y + height - 8);
        graphics.drawLine(x + width - 1, y + 8, x + width - 1, y + height - 8);
        // The font object is shared, so its horizontal span, bottom limit and Graphics are all set
        // again here before the text is laid out from the box top.
        AppUtil.getTahoma85Font().setPosition(x + 8, x + width - 8, y);
        AppUtil.getTahoma85Font().bottomLimit = 1000;
        AppUtil.getTahoma85Font().setGraphics(graphics);
        AppUtil.getTahoma85Font().layoutBytesAt(this.textBytes, false, 0);
    }
}
