/*
 * A start menu that shows a background with one of four highlight images and plays an audio clip
 * while it is open. screenIndex picks both the highlight image "/M<index>.jpg" and the screen that
 * key -5 opens. Keys -2 and -1 step the index forward and back through 1..4 with wraparound, and
 * key -6 exits the app. Each step clears the overlay, and paint reloads it lazily; onDismiss
 * closes the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class IntroScreen extends BaseScreen {
    public Image background = null;
    public Image overlay = null;
    public Player player;
    public int screenIndex = 1;

    public IntroScreen() {
        this.background = ImageLoader.loadImage("/intro.jpg");
        this.setLeftLabel("خروج");

        try {
            // Audio errors are swallowed so the menu still appears without sound; a realize error
            // is caught on its own, so prefetch and start are still tried.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/1.amr"), "audio/amr");
            try {
                this.player.realize();
            } catch (Exception e) {
            }

            this.player.prefetch();
            this.player.start();
        } catch (Exception e) {
        }

    }

    public final void paint(Graphics g) {
        g.setColor(128, 98, 36);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.drawImage(this.background, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        // Loaded only after a key has cleared it, so one highlight image is held at a time.
        if (this.overlay == null) {
            this.overlay = ImageLoader.loadImage("/M" + this.screenIndex + ".jpg");
        }

        int centerY = this.getHeight() / 2;
        // Each index has its own fixed placement; e.g. on a 320-high screen, index 1 is drawn from
        // y 50 and index 4 from y 187, 36 pixels right of centre.
        if (this.screenIndex == 1) {
            g.drawImage(this.overlay, this.getWidth() / 2, centerY - 100 - 10, Graphics.HCENTER | Graphics.TOP);
        } else if (this.screenIndex == 2) {
            g.drawImage(this.overlay, this.getWidth() / 2, centerY - 74, Graphics.HCENTER | Graphics.TOP);
        } else if (this.screenIndex == 3) {
            g.drawImage(this.overlay, this.getWidth() / 2 - 114, centerY - 35, Graphics.LEFT | Graphics.TOP);
        } else if (this.screenIndex == 4) {
            g.drawImage(this.overlay, this.getWidth() / 2 + 36, centerY - 35 + 62, Graphics.LEFT | Graphics.TOP);
        }

        super.paint(g);
    }

    /**
     * Closing the player stops the clip when the screen is left; errors are ignored so the base
     * dismissal still runs.
     */
    public final void onDismiss() {
        try {
            this.player.close();
        } catch (Exception e) {
        }

        super.onDismiss();
    }

    public final boolean handleKey(int keyCode) {
        if(keyCode == -6) {
            AppUtil.exitApp();
            return true;
        } else if (keyCode == -2) {
            ++this.screenIndex;
            this.overlay = null;
        } else if (keyCode == -1) {
            --this.screenIndex;
            this.overlay = null;
        }

        // Wraps in both directions: stepping back from 1 gives 4, and stepping forward from 4
        // gives 1.
        if (this.screenIndex <= 0) {
            this.screenIndex = 4;
        }

        if (this.screenIndex > 4) {
            this.screenIndex = 1;
        }

        // Every key other than -5 is consumed here, so this screen never passes keys to the base
        // handler.
        if (keyCode != -5) {
            return true;
        } else {
            if (this.screenIndex == 1) {
                // Indexes 1 and 2 open the same menu class with different text and index paths,
                // and the new menu is also kept in MenuScreen.current.
                MenuScreen.current = new MenuScreen(1, 1, 0, "/A", "/AM");
                MainCanvas.instance.setScreen(MenuScreen.current);
            } else if (this.screenIndex == 2) {
                MenuScreen.current = new MenuScreen(2, 1, 0, "/V", "/VM");
                MainCanvas.instance.setScreen(MenuScreen.current);
            } else if (this.screenIndex == 3) {
                ContentsView.BookScreen.instance = new ContentsView.BookScreen("/1/", 28);
                MainCanvas.instance.setScreen(ContentsView.BookScreen.instance);
            } else if (this.screenIndex == 4) {
                MainCanvas.instance.setScreen(new AboutScreen());
            }

            return true;
        }
    }
}
