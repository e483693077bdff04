/*
 * The base for items drawn on a BaseScreen. The constructor registers each widget with its owner
 * when one is given. paintContent and onKey here draw nothing and consume no key, for subclasses
 * to override. visible gates the frame and the focus ring, and the ring also needs active; both
 * flags start false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
    public BaseScreen owner;
    public int anchorX;
    public int height;
    public int anchorY;
    public int width;
    public boolean visible;
    public boolean active;

    public Widget(BaseScreen owner) {
        this.visible = false;
        this.active = false;
        this.owner = owner;
        if (this.owner != null) {
            this.owner.addItem(this);
        }

    }

    public final void activate() {
        this.active = true;
    }

    public final void drawFocusRing(Graphics g) {
        if (this.visible && this.active) {
            clipToScreen(g);
            // Stroke style 1 draws the ring dotted.
            g.setStrokeStyle(1);
            g.setColor(0, 0, 0);
            // The ring reaches 20 pixels past each side and 15 above and below, clamped to the
            // screen's left and right; e.g. anchorX 100 and width 200 on a 240-wide screen give
            // left 80 and width 160.
            int left = this.anchorX - 20;
            if (left < 0) {
                left = 0;
            }

            int ringWidth = this.width + 40;
            if (left + ringWidth > AppUtil.screenWidth) {
                ringWidth = AppUtil.screenWidth - left;
            }

            g.drawRoundRect(left, this.anchorY - 15, ringWidth, this.height + 30, 10, 10);
            // Restores the solid stroke so later drawing is not dotted.
            g.setStrokeStyle(0);
        }

    }

    public final void drawFrame(Graphics g, int x, int y, int w, int h) {
        if (this.visible) {
            clipToScreen(g);
            g.setStrokeStyle(1);
            g.setColor(0, 0, 0);
            g.drawRoundRect(x, y, w, h, 10, 10);
            g.setStrokeStyle(0);
        }

    }

    public final void highlight() {
        this.visible = true;
    }

    public boolean paintContent(Graphics g) {
        return false;
    }


    public boolean onKey(int keyCode) {
        return false;
    }

    public final void repaint() {
        // Both branches trigger a static repaint; having an owner only decides which class's
        // repaint runs.
        if (this.owner != null) {
            BaseScreen.repaintScreen();
        } else {
            MainCanvas.repaintScreen();
        }
    }

    public static void clipToScreen(Graphics g) {
        g.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
    }
}
