package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ReaderTest {
    private static TextViewer open(int entry) throws Exception {
        Emulator.start();
        Emulator.show(new IntroScreen());
        for (int i = 1; i < entry; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        return ((MenuScreen) Emulator.screen()).content;
    }

    private static void settle(final TextViewer viewer) throws Exception {
        assertTrue(Emulator.await(() -> viewer.state == -1));
    }

    @Test
    public void eachReaderOpensOnItsFirstPageWithTextTranslationAndCaption() throws Exception {
        for (int entry = 1; entry <= 2; entry++) {
            TextViewer viewer = open(entry);
            assertEquals(entry == 1 ? "/A" : "/V", viewer.primaryDir);
            assertEquals(entry, viewer.mode);
            assertEquals(4, viewer.pageCount);
            assertEquals(1, viewer.currentPage);
            Image image = Emulator.paint();
            int width = image.getWidth();
            assertTrue("the Arabic line", Emulator.glyphPixels(image, 1, 1, width - 40, 27) > 0);
            assertTrue("the translation line", Emulator.glyphPixels(image, 1, 41, width - 2, 14) > 0);
            assertTrue("the translation goes on in the next row", Emulator.glyphPixels(image, 1, 96, width - 2, 14) > 0);
            assertTrue("the caption", Emulator.glyphPixels(image, 25, image.getHeight() - 16, width - 50, 15) > 0);
            Emulator.press(-6);
            assertTrue(Emulator.screen() instanceof IntroScreen);
        }
    }

    @Test
    public void rowsScrollOneAtATimeAndStopAtBothEndsOfTheText() throws Exception {
        TextViewer viewer = open(1);
        Emulator.paint();
        settle(viewer);
        Emulator.press(-1);
        assertEquals("nothing above the first row", 0, viewer.firstIndex);
        assertEquals(-1, viewer.state);
        Emulator.press(-2);
        settle(viewer);
        assertEquals(1, viewer.firstIndex);
        Emulator.press(-1);
        settle(viewer);
        assertEquals(0, viewer.firstIndex);
        Image still = Emulator.paint();
        final Image frame = Image.createImage(still.getWidth(), still.getHeight());
        final int[] shift = new int[1];
        Emulator.run(() -> {
            viewer.scrollDown();
            Emulator.screen().paint(frame.getGraphics());
            shift[0] = viewer.offset;
        });
        int width = still.getWidth();
        int[] moved = new int[width];
        int[] drawn = new int[width];
        for (int y = 10; y < 60; y++) {
            still.getRGB(moved, 0, width, 0, y + shift[0], width, 1);
            frame.getRGB(drawn, 0, width, 0, y, width, 1);
            assertArrayEquals("a scroll frame is the text moved up by the offset", moved, drawn);
        }
        settle(viewer);
        int last = -1;
        while (last != viewer.firstIndex) {
            last = viewer.firstIndex;
            Emulator.press(-2);
            settle(viewer);
        }
        assertTrue("the text ends after some rows", last > 3 && last < 40);
        assertTrue(viewer.offsets[last + viewer.rowCount] < 0);
    }

    @Test
    public void sideKeysAndHashTurnPagesAndStopAtTheLast() throws Exception {
        TextViewer viewer = open(2);
        Emulator.press(-3);
        assertEquals(2, viewer.currentPage);
        Emulator.press(35);
        assertEquals(3, viewer.currentPage);
        Emulator.press(-4);
        assertEquals(2, viewer.currentPage);
        Emulator.press(-3, -3, -3, 35);
        assertEquals(4, viewer.currentPage);
        Emulator.paint();
        settle(viewer);
        assertEquals("the page's first row shows", 4, viewer.lineStarts[viewer.firstIndex + 1]);
        Emulator.press(-4, -4, -4, -4);
        assertEquals(1, viewer.currentPage);
        assertEquals(0, viewer.firstIndex);
    }

    @Test
    public void selectAsksForTheCurrentPagesRecitationAndAFailureLeavesTheReaderUsable() throws Exception {
        Method path = AudioPlayer.class.getDeclaredMethod("getMediaPath");
        path.setAccessible(true);
        for (int entry = 1; entry <= 2; entry++) {
            TextViewer viewer = open(entry);
            Emulator.press(-3);
            Emulator.press(-5);
            assertEquals("the key reached the player for this page", 2, viewer.audioPlayer.lastSelected);
            assertEquals(entry == 1 ? "/SA/2.amr" : "/SV/2.amr", path.invoke(viewer.audioPlayer));
            Thread.sleep(200);
            assertFalse(viewer.audioPlayer.isPlaying);
            viewer.audioPlayer.mediaTime = 7;
            Emulator.press(-5);
            assertEquals("with no player a second press starts over", 0, viewer.audioPlayer.mediaTime);
            Thread.sleep(200);
            Emulator.press(-3);
            assertEquals(3, viewer.currentPage);
            Emulator.press(-6);
            assertTrue(Emulator.screen() instanceof IntroScreen);
        }
    }
}
