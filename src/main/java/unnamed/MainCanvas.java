/*
 * Full-screen canvas that passes painting and key presses to a single current BaseScreen. It is
 * created once as the static instance, and its constructor publishes the screen size to AppUtil.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {

    public BaseScreen currentScreen;
    public static MainCanvas instance = new MainCanvas();

    public MainCanvas() {
        setFullScreenMode(true);
        AppUtil.screenWidth = getWidth();
        AppUtil.screenHeight = getHeight();
        currentScreen = null;
    }

    /**
     * The outgoing screen gets onDismiss before the swap, and then the canvas repaints.
     */
    public final void setScreen(BaseScreen screen) {
        if (currentScreen != null) {
            currentScreen.onDismiss();
        }
        currentScreen = screen;
        repaintScreen();
    }

    public final void paint(Graphics graphics) {
        if (currentScreen != null) {
            currentScreen.paint(graphics);
        }
    }

    /**
     * Repaints only when the screen reports that it handled the key; repeated keys take the same
     * path.
     */
    public final void keyPressed(int keyCode) {
        if (currentScreen != null && currentScreen.handleKey(keyCode)) {
            repaintScreen();
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    public static void repaintScreen() {
        instance.repaint();
    }
}
