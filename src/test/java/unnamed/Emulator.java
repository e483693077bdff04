package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Boots ralbebex.sdk.Ashura once in MicroEmulator, in-process and headless (its default 176x220
 * device), and runs key presses and paints on the emulator's event thread.
 */
public final class Emulator {
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--appclassloader", "system", "ralbebex.sdk.Ashura"});
            started = true;
        }
        for (int i = 0; i < 200 && (AppUtil.midlet == null || MainCanvas.instance.currentScreen == null); i++) {
            Thread.sleep(50);
        }
    }

    /** Runs on the emulator's event thread, after the paints already queued, and waits for it. */
    public static void run(final Runnable action) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        Display.getDisplay(AppUtil.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    failure[0] = t;
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("event thread did not answer");
        }
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        }
        if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }

    public static void press(final int... keys) throws Exception {
        for (final int key : keys) {
            run(new Runnable() {
                public void run() {
                    MainCanvas.instance.keyPressed(key);
                }
            });
        }
    }

    public static void show(final BaseScreen screen) throws Exception {
        run(new Runnable() {
            public void run() {
                MainCanvas.instance.setScreen(screen);
            }
        });
    }

    public static BaseScreen screen() {
        return MainCanvas.instance.currentScreen;
    }

    /** Counts the pixels of the glyph sheets' colour in a region: where laid-out text stands. */
    public static int glyphPixels(Image image, int x, int y, int w, int h) {
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, x, y, w, h);
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == 0x303030) {
                count++;
            }
        }
        return count;
    }

    /** Waits, at most two seconds, until the condition holds. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        return condition.call();
    }

    /** Paints the current screen into an offscreen image of the screen's size. */
    public static Image paint() throws Exception {
        final Image image = Image.createImage(AppUtil.screenWidth, AppUtil.screenHeight);
        run(new Runnable() {
            public void run() {
                MainCanvas.instance.currentScreen.paint(image.getGraphics());
            }
        });
        return image;
    }
}
