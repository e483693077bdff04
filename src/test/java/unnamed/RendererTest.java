package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text renderers' rules that the readers, the book and the menus lay their text out with. */
public class RendererTest {
    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
    }

    private static RichTextRenderer readerRenderer() {
        RichTextRenderer renderer = new RichTextRenderer();
        renderer.loadImageAndTable("Arabic1.SCI", "Arabic.FNT");
        return renderer;
    }

    private static int inkPixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) != 0xFFFFFF) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void lamFollowedByAlefIsEncodedAsTheirLigature() {
        ArabicTextRenderer font = new ArabicTextRenderer();
        assertArrayEquals(new byte[] {2, 40, 2}, font.encodeText("\u0628\u0644\u0627\u0628"));
        assertArrayEquals(new byte[] {27, 50, 1}, font.encodeText("\u0644 \u0627"));
        assertEquals("\u0628\u0644\u0627\u0628", font.decodeBytes(font.encodeText("\u0628\u0644\u0627\u0628")));
    }

    @Test
    public void aDigitRunWithALetterMeasuresBothWidths() {
        ArabicTextRenderer font = new ArabicTextRenderer();
        int run = font.digitWidths[1] + font.glyphWidths[2][0];
        assertEquals(1000 - 2 * run, font.measureCodes(new int[] {75, 2}, 2, 0));
    }

    @Test
    public void wrappedLatinTextDrawsEveryCharacterOnce() {
        ArabicTextRenderer font = new ArabicTextRenderer();
        String text = "xxxxxxxxxxxxxxxxxxxxxxx";
        Image line = Image.createImage(600, 40);
        font.setGraphics(line.getGraphics());
        line.getGraphics().setColor(0);
        Graphics g = line.getGraphics();
        g.setFont(font.cachedFont);
        g.drawString(text, 0, 0, 20);
        Image wrapped = Image.createImage(200, 200);
        font.setGraphics(wrapped.getGraphics());
        font.setPosition(0, 50, 0);
        byte[] bytes = font.encodeText(text);
        int[] codes = new int[bytes.length];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = bytes[i];
        }
        font.drawWrappedText(50, 0, codes, codes.length, true);
        assertEquals(inkPixels(line), inkPixels(wrapped));
    }

    @Test
    public void streamLayoutWithoutABottomLimitDrawsItsText() {
        ArabicTextRenderer font = new ArabicTextRenderer();
        Image image = Image.createImage(200, 40);
        font.setGraphics(image.getGraphics());
        font.setPosition(0, 200, 0);
        font.measureTextWidth("\u0628\u062a \u062b");
        assertTrue(Emulator.glyphPixels(image, 0, 0, 200, 40) > 0);
    }

    @Test
    public void aRowKeepsItsLastRunAndSkipsALeadingLineBreak() {
        RichTextRenderer renderer = readerRenderer();
        renderer.setOrigin(0, 200, 0);
        renderer.pageBottom = renderer.lineHeight + 1;
        renderer.layoutText(new ByteArrayData(new byte[] {2, 3, 50, 4, 5}), 0, 5, 0, 0, true);
        assertEquals("the text's last run stays in the row", 2, renderer.lineRunLength[1][2]);
        renderer.layoutText(new ByteArrayData(new byte[] {60, 2, 3}), 0, 3, 0, 0, true);
        assertEquals("the next row starts after the break", 1, renderer.resumeIndex);
    }

    @Test
    public void lamWithAlefEndingARunIsDrawnInItsFinalForm() {
        RichTextRenderer renderer = readerRenderer();
        renderer.glyphWidth[40][3] = 2;
        Image image = Image.createImage(200, 40);
        renderer.graphics = image.getGraphics();
        renderer.setOrigin(0, 200, 0);
        renderer.layoutText(new ByteArrayData(new byte[] {2, 27, 1}), 0, 3, 0, 0, false);
        int width = renderer.glyphWidth[2][2] + renderer.glyphWidth[40][1];
        assertEquals(width * renderer.lineHeight, Emulator.glyphPixels(image, 0, 0, 200, 40));
    }
}
