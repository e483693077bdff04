package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NumericField extends Widget implements ScreenTag, NumberKeyboardHost {

  public String digits = "";
  public NumberKeyboard numberEntry = new NumberKeyboard(this, null);
  public ImageItem keyPad;
  public NumericField(int x, int y, int width, int height, BaseScreen parent) {
    super(parent);
    anchorX = x;
    anchorY = y;
    this.width = width;
    this.height = height;
    keyPad = new ImageItem("/key.SCI", anchorX + 1, anchorY, 100,
                           this, null);
  }

  public final boolean
  paintContent(Graphics g) {
    ScreenPainter.drawBox(g, anchorX, anchorY, width, height);
    if (label != null) {
      // Screens under 220 px high put the label 10 px above the box, others 15 px.
      if (AppUtil.screenHeight < 220) {
        AppUtil.getTahoma85Font().drawTextAligned(g, label, anchorX,
                                                          anchorY -
                                                          10, width);
      }
      else {
        AppUtil.getTahoma85Font().drawTextAligned(g, label, anchorX,
                                                          anchorY -
                                                          15, width);
      }
    }
    AppUtil.getDefaultFont().drawTextAligned(g, digits, anchorX + 27,
                                                 anchorY,
                                                 width);
    keyPad.paintContent(g);
    if (numberEntry.paintContent(g)) {
      return true;
    }
    drawFocusRing(g);
    return false;
  }

  public final boolean onKey(int keyCode) {
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      // The length is checked before appending, so at most 21 digits are kept.
      if (digits.length() > 20) {
        return true;
      }
      digits += keyCode - Canvas.KEY_NUM0;
      return true;
    }

    if (keyCode == -8 || keyCode == -7) {
      if (digits.length() == 0) {
        // Returns false when there is nothing to delete, and for keys this field does not use, so
        // the caller can handle them.
        return false;
      }
      digits = digits.substring(0, digits.length() - 1);
      return true;

    }
    return false;

  }

  /**
   * Returns 0 for empty text or any parse failure, including values beyond int range.
   */
  public final int getNumber() {
    try {
      return Integer.parseInt(digits);
    }
    catch (Exception ex) {
      return 0;
    }
  }

  private String label = null;

  /**
   * Setting a label moves the field and keypad down 19 px. Clearing an existing label moves them
   * back.
   */
  public final void setLabel(String label) {
    if (label != null) {
      this.label = label;
      anchorY += 19;
      keyPad.setPosition(anchorX + 1, anchorY);

    }
    else if (this.label != null) {
      anchorY -= 19;

      keyPad.setPosition(anchorX + 1, anchorY);}
    this.label = label;

  }

}
