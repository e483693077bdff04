package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text from one glyph sheet image, using per-glyph widths and sheet offsets from a metrics
 * file. Glyphs are indexed by code minus 128, so the tables cover codes 128 to 257.
 */
public final class BitmapFont extends ArabicTextRenderer {

  public int [] charWidths = new int[130];
  public int [] charOffsets = new int[130];
  public Image glyphImage;

  public BitmapFont(String glyphSheet, String textData) {
    super(glyphSheet, textData);
    spaceAdvance = 1;
    loadMetrics();
  }

  private void loadMetrics() {
    InputStream is = null;
    try {
      is = getClass().getResourceAsStream("/Tahoma8En.FNT");
      int fileLen = is.available();
      byte [] rawData = new byte[fileLen];
      is.read(rawData, 0, fileLen);

      int cursor = 0;

      // each entry is 3 bytes: code, unused, cell width
      for (int i = 0; i < fileLen; i += 3) {
        // Java bytes are signed, so a code byte from 0x80 up reads as -128..-1 and +256 gives
        // 128..255. Example: 0xC1 reads as -63, becomes 193 and lands at index 65.
        int codePoint = rawData[i + 0] + 256;
        int cellWidth = rawData[i + 2];
        charWidths[codePoint - 128] = cellWidth;
        // Offsets are the running sum of widths, giving each glyph's x in the sheet. Widths 5 and
        // 3 give offsets 0 and 5.
        charOffsets[codePoint - 128] = cursor;
        cursor += cellWidth;
      }
    } catch (Exception e) {

    } finally {
      try {
        is.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Text runs right to left, ending at posX. Positive codes are rewritten in the caller's array.
   * Returns the x where following text starts, or leftMargin after a wrap.
   */
  public final int drawWrappedText(int posX, int posY, int [] codes, int size, boolean draw) {
    try {
      if (glyphImage == null) {
        try {
          glyphImage = ImageLoader.loadImage("/Tahoma8En.SCI");
        }
        catch (Exception e) {
        }
      }

      int width = 0;
      int drawCount = size;
      for (int i = 0; i < size; ++i) {
        // These three codes always advance 2 px and are never drawn.
        if (codes[i] == 50 || codes[i] == -31 || codes[i] == 225) {
          width += 2;
        }
        else {
          if (codes[i] > 0) {
            // Shifting to the negative range makes 256 + c - 128 equal c + 128. Example: 193
            // becomes -63, giving index 65.
            codes[i] = codes[i] - 256;
          }
          width += charWidths[256 + codes[i] - 128];
        }
      }
      if (posX - width < leftMargin) {
        int index = 0;
        int fitWidth = 0;
        for (int i = 0; i < size; ++i) {
          if (codes[i] == 50 || codes[i] == -31 || codes[i] == 225) {
            fitWidth += 2;
          }
          else {
            fitWidth += charWidths[256 + codes[i] - 128];
          }
          if (fitWidth > posX - leftMargin) {
            index--;
            drawCount = index;

            break;
          }
          index++;
        }
      }

      if (draw) {
        int finalWidth = posX - width;
        for (int i = 0; i < drawCount; ++i) {
          if (codes[i] == 50 || codes[i] == -31 || codes[i] == 225) {
            finalWidth += 2;
          }
          else {
            // Clip to the glyph cell, then draw the whole sheet shifted left by the glyph's offset
            // so only that glyph shows.
            graphics.setClip(finalWidth, posY + 4, charWidths[256 + codes[i] - 128], 12);
            graphics.drawImage(glyphImage, finalWidth - charOffsets[256 + codes[i] - 128], posY + 4, Graphics.LEFT | Graphics.TOP);
            finalWidth += charWidths[256 + codes[i] - 128];
          }
        }
      }

      if (drawCount < size) {
        int []rest = new int[size - drawCount];
        for (int i = drawCount; i < size; ++i) {
          rest[i - drawCount] = codes[i];
        }
        drawWrappedText(rightEdge, posY + lineHeight, rest, size - drawCount, draw);
        return leftMargin;
      }

      return posX - width;
    }
    catch (Exception e) {
      return posX - 2;
    }
  }

  public final void releaseImages() {
    super.releaseImages();
    glyphImage = null;
  }
}
