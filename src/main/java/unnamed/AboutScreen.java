package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends BaseScreen {
    // top of the logo, moving up one pixel each paint
    public int scrollY;
    public Image logo;
    public Timer timer;

    public AboutScreen() {
        this.scrollY = 50;
        this.timer = new Timer();
        // The timer drives the animation. Each paint moves the logo 1 pixel, so at 100 ms per tick
        // it scrolls about 10 pixels a second.
        this.timer.schedule(new TimerTask() {
            public final void run() {
                AboutScreen.repaintScreen();
            }
        }, 0L, 100L);
    }

    public final void paint(Graphics g) {
        if (logo == null) {
            logo = ImageLoader.loadImage("/og.SCI");
        }

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(logo, getWidth() / 2, scrollY, Graphics.HCENTER | Graphics.TOP);

        scrollY--;
        // Once the logo has fully left the top, it re-enters from the bottom edge.
        if (scrollY < -logo.getHeight()) {
            scrollY = getHeight();
        }

        super.paint(g);
    }

    public final boolean handleKey(int keyCode) {
        // The timer must be cancelled, or it keeps repainting after the screen is left.
        timer.cancel();
        MainCanvas.instance.setScreen(new IntroScreen());
        return true;
    }
}
