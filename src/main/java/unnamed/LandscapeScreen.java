/*
 * Shows a paged view turned by 90 degrees. The view is built with the screen's height given before
 * its width, and the image it renders is rotated onto the canvas. Keys are remapped before they
 * reach the view, and soft keys switch back to BookPageScreen.current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LandscapeScreen extends BaseScreen {
    public static LandscapeScreen current = null;
    public PagedView view = new PagedView(null, 0, 0, this.getHeight(), this.getWidth());

    public LandscapeScreen(ChunkedReader reader, int start, int length, int[] pageBreaks, String resourcePath) {
        this.view.setRenderer(reader, start, length);
        this.view.resourcePath = resourcePath;
        this.view.pageBreaks = pageBreaks;
    }

    public final void paint(Graphics g) {
        super.paint(g);
        Image image;
        if ((image = this.view.renderToImage()) != null) {
            // The page is shown turned by 90 degrees.
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

    }

    public final boolean handleKey(int keyCode) {
        // Keys -4 and -3 reach the view as -1 and -2, and 4 and 6 reach it as 8 and 2; only the
        // first pair repaints from here when the view accepts the key.
        if (keyCode == -4) {
            if (this.view.onKey(-1)) {
                repaintScreen();
                return true;
            }
        } else if (keyCode == -3) {
            if (this.view.onKey(-2)) {
                repaintScreen();
                return true;
            }
        } else {
            if (keyCode == KEY_NUM4) {
                return this.view.onKey(KEY_NUM8);
            }

            if (keyCode == KEY_NUM6) {
                return this.view.onKey(KEY_NUM2);
            }

            // After switching screens, the key still goes on to the base handler below.
            if (keyCode == -6 || keyCode == -7) {
                MainCanvas.instance.setScreen(BookPageScreen.current);
            } else if (keyCode == -5) {
                return this.view.onKey(-5);
            }
        }

        return super.handleKey(keyCode);
    }
}
