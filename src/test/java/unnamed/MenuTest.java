package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pop-up menus' rules: the send and page option lists and the sliding menu with submenus. */
public class MenuTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    private static int pixels(Image image, int y, int height, int rgb) {
        int[] pixels = new int[image.getWidth() * height];
        image.getRGB(pixels, 0, image.getWidth(), 0, y, image.getWidth(), height);
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == rgb) {
                count++;
            }
        }
        return count;
    }

    private static Image settle(ScrollMenu menu) {
        Image image = Image.createImage(AppUtil.screenWidth, AppUtil.screenHeight);
        for (int i = 0; i < 100 && menu.paintContent(image.getGraphics()); i++) {
            image = Image.createImage(AppUtil.screenWidth, AppUtil.screenHeight);
        }
        return image;
    }

    @Test
    public void aShorterListKeepsTheCursorOnAnItem() {
        final int[] chosen = {-1};
        OptionMenu menu = new SimpleOptionMenu(null, 176, 220, (index, type) -> chosen[0] = index, 0, null);
        menu.setItems(new String[] {"a", "b", "c", "d", "e"}, 0);
        menu.onKey(-1);
        menu.onKey(-6);
        menu.setItems(new String[] {"a", "b"}, 0);
        menu.onKey(-5);
        assertEquals(1, chosen[0]);
    }

    @Test
    public void submenusOpenOnScreenAtTheirTopAndCloseWithTheMenu() {
        String[] five = {"1", "2", "3", "4", "5"};
        String[] eight = {"1", "2", "3", "4", "5", "6", "7", "8"};
        ScrollMenu menu = new ScrollMenu(new String[] {"a", "b"}, new String[][] {five, eight}, -7, null, index -> { });
        menu.onKey(-7);
        menu.onKey(-2);
        menu.onKey(-5);
        settle(menu);
        for (int i = 0; i < 7; i++) {
            menu.onKey(-2);
        }
        settle(menu);
        menu.onKey(-4);
        menu.onKey(-1);
        menu.onKey(-5);
        Image image = settle(menu);
        assertTrue("the first row shows highlighted", pixels(image, 0, image.getHeight(), 0xFD980A) > 0);
        assertTrue("the top edge stays on screen", pixels(image, 15, 1, 0x919383) > 20);
        menu.onKey(-7);
        image = Image.createImage(AppUtil.screenWidth, AppUtil.screenHeight);
        assertFalse(menu.paintContent(image.getGraphics()));
        assertEquals("nothing is drawn", 0, pixels(image, 0, image.getHeight(), 0x53544C));
    }
}
