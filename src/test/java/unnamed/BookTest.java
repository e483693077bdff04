package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BookTest {
    static ContentsView.BookScreen openBook() throws Exception {
        Emulator.start();
        Emulator.show(new IntroScreen());
        Emulator.press(-2, -2, -5);
        ContentsView.BookScreen book = (ContentsView.BookScreen) Emulator.screen();
        Emulator.paint();
        return book;
    }

    static BookPageScreen openEntry(int entry) throws Exception {
        ContentsView.BookScreen book = openBook();
        for (int i = 1; i < entry; i++) {
            Emulator.press(-2);
        }
        Emulator.paint();
        Emulator.press(-5);
        BookPageScreen page = (BookPageScreen) Emulator.screen();
        Emulator.paint();
        Emulator.paint();
        return page;
    }

    /** Pixels of the placeholder pictures' colour (JPEG shifts it a little). */
    private static int pictureArea(Image image) {
        int[] row = new int[image.getWidth()];
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(row, 0, row.length, 0, y, row.length, 1);
            for (int pixel : row) {
                if (Math.abs((pixel >> 16 & 0xFF) - 0x8C) < 8 && Math.abs((pixel >> 8 & 0xFF) - 0x7A) < 8
                        && Math.abs((pixel & 0xFF) - 0x50) < 8) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void tableOfContentsMovesWrapsExpandsJumpsAndShowsTheAuthorNote() throws Exception {
        ContentsView.BookScreen book = openBook();
        ListScreen contents = book.bookIndex;
        assertEquals("the book's 28 chapters", 28, contents.pageCount);
        Emulator.press(-1);
        assertEquals("up from the first entry wraps", 28, contents.pageNumber);
        Emulator.press(-2);
        assertEquals("down from the last entry wraps", 1, contents.pageNumber);
        Emulator.press(-2, -2);
        Emulator.paint();
        Emulator.press(-5);
        assertEquals("entry 3 opens its three children", 31, contents.pageCount);
        Emulator.paint();
        Emulator.press(-2, -2);
        Emulator.paint();
        assertEquals(30, contents.currentPage);
        Emulator.press(-3);
        Emulator.paint();
        Emulator.paint();
        assertEquals("right jumps to the last sibling", 31, contents.currentPage);
        assertTrue("its long title scrolls into view", contents.currentBottom <= contents.height);
        Emulator.press(-4);
        Emulator.paint();
        assertEquals("left jumps to the parent", 3, contents.currentPage);
        Emulator.press(-5);
        assertEquals(28, contents.pageCount);
        Emulator.paint();
        assertTrue("the note waits about two seconds", Emulator.await(() -> book.tooltip.state == 0) && book.tooltip.state == 0);
        Thread.sleep(2100);
        assertEquals(1, book.tooltip.state);
        Image image = Emulator.paint();
        assertTrue("the note is drawn", Emulator.glyphPixels(image, 0, 0, image.getWidth(), contents.currentTop + 20) > 0);
        Emulator.press(-6);
        assertTrue(Emulator.screen() instanceof IntroScreen);
    }

    @Test
    public void aLeafOpensItsTextInPagedRowsWithPicturesBeside() throws Exception {
        BookPageScreen page = openEntry(1);
        assertTrue(page.pageList.itemCount > 0);
        assertEquals(0, page.pageList.items.size());
        Image plain = Emulator.paint();
        assertTrue(Emulator.glyphPixels(plain, 0, 0, plain.getWidth(), plain.getHeight()) > 0);
        assertEquals(0, pictureArea(plain));
        Emulator.press(56);
        assertEquals("a text shorter than a page stays at its top", 0, page.pageList.scrollPos);
        Emulator.paint();
        for (int entry : new int[] {6, 9}) {
            page = openEntry(entry);
            assertTrue(page.pageList.getPageCount() > 1);
            assertFalse(page.pageList.items.isEmpty());
            assertTrue("entry " + entry + " shows a picture", pictureArea(Emulator.paint()) > 0);
        }
    }

    @Test
    public void pageTextSelectsPicturesScrollsPagesAndZooms() throws Exception {
        BookPageScreen page = openEntry(9);
        PagedView text = page.pageList;
        Emulator.press(-2);
        assertEquals("down selects the first picture", 1, text.selectedId);
        Emulator.press(-5);
        assertTrue(text.animating);
        assertTrue("the picture moves up to the centre", Emulator.await(() -> text.animX == text.targetX && text.animY == text.targetY));
        assertTrue("the zoomed picture is larger", pictureArea(Emulator.paint()) > 120 * 80);
        Emulator.press(-5);
        assertFalse(text.animating);
        Emulator.press(-2);
        assertEquals("no further picture on this page: down scrolls a row", 1, text.scrollPos);
        assertEquals(-2, text.selectedId);
        Emulator.press(-1);
        assertEquals("up selects the picture again", 1, text.selectedId);
        Emulator.press(56);
        assertEquals(1 + text.rowsPerPage, text.scrollPos);
        Emulator.press(-2);
        assertEquals("down selects the next page's picture", 2, text.selectedId);
        Emulator.press(50, 50);
        assertEquals(0, text.scrollPos);
        Emulator.press(-6);
        assertSame(ContentsView.BookScreen.instance, Emulator.screen());
    }

    @Test
    public void goToPageMovesTheTextOrTellsTheLastPage() throws Exception {
        BookPageScreen page = openEntry(6);
        PagedView text = page.pageList;
        int pages = text.getPageCount();
        Emulator.press(-7, -5);
        PageCountScreen go = (PageCountScreen) Emulator.screen();
        Emulator.paint();
        for (String wrong : new String[] {"0", "", String.valueOf(pages + 1)}) {
            go.pageField.digits = wrong;
            Emulator.press(-5);
            assertNotEquals("'" + wrong + "' is refused", 0, go.messageBox.state);
            assertSame(go, Emulator.screen());
            go.messageBox.reset();
        }
        Emulator.press(-8, 48 + pages, -5);
        assertSame(page, Emulator.screen());
        assertEquals((pages - 1) * text.rowsPerPage, text.scrollPos);
        Image image = Emulator.paint();
        assertTrue(Emulator.glyphPixels(image, 0, 0, image.getWidth(), image.getHeight()) > 0);
        Emulator.press(-5);
        Emulator.press(-6);
        assertSame("the options stay open; left goes back", page, Emulator.screen());
    }

    @Test
    public void landscapeViewDrawsTheTextTurnedWithRemappedKeys() throws Exception {
        BookPageScreen page = openEntry(6);
        Emulator.press(-7, -2, -5);
        LandscapeScreen view = (LandscapeScreen) Emulator.screen();
        Emulator.paint();
        Image image = Emulator.paint();
        assertTrue(Emulator.glyphPixels(image, 0, 0, image.getWidth(), image.getHeight()) > 0);
        assertEquals(view.view.width, image.getHeight());
        Emulator.press(-3);
        assertEquals("right is down on the turned page", 1, view.view.selectedId);
        Emulator.press(52);
        assertEquals("4 is the next page", view.view.rowsPerPage, view.view.scrollPos);
        Emulator.press(-7);
        assertSame(page, Emulator.screen());
    }
}
