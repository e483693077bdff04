package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-line text editor with multi-tap keypad input and a blinking cursor.
 */
public final class TextEditor extends TextEntry {
  public Image buffer2;
  public boolean needsRedraw = true;
  // first visible line
  public int TV1 = 0;
  /**
   * Cursor bar height; the constructor sets it to the line height.
   */
  public int SPCY = 10;
  public boolean cursorVisible2 = false;
  // cursor column within the current line
  public int TV2 = 0;
  public int VisiblelineNum = 0;
  public int LHeight = 0;
  public int lineCount = 0;
  // buffer offset at which each line starts
  public int[] BY = new int[1000];
  public int cursorPos = 0;
  // cursor line, 1-based and relative to TV1
  public int SCY = 1;
  /**
   * Told to sync its scrollbar whenever the editor scrolls.
   */
  public ComposeScreen coForm;

  public final void setBounds(int x, int y, int w, int h) {
    anchorX = x;
    anchorY = y;
    width = w;
    height = h;
    // LHeight is set in the constructor, so setBounds must come after it or this divides by zero.
    VisiblelineNum = height / LHeight;
    calculateLines();
  }

  public TextEditor(String text, BaseScreen parent) {
    super(parent);
    if (useAltKeymap) {
      // A 0 entry ends a key's tap cycle; applyKey wraps to the first character there.
      keyMap[0][0] = 50;
      keyMap[0][1] = 60;
      keyMap[0][2] = 74;
      keyMap[0][3] = 0;
    }
    else {
      keyMap[10][0] = 50;
      keyMap[10][1] = 60;
      keyMap[10][2] = 46;
      keyMap[10][3] = 47;
      keyMap[10][4] = 48;
      keyMap[10][5] = 61;
      keyMap[10][6] = 0;
    }
    buffer = getHelper().encodeText(text);
    LHeight = getHelper().lineHeight;
    SPCY = LHeight;
    // Also fills BY with -1 before setBounds computes lines.
    startCursorBlink();
  }

  private void clearLineStarts() {
    for (int x = 0; x < 1000; ++x) {
      BY[x] = -1;
    }
  }

  private void startCursorBlink() {
    timer.schedule(new TimerTask() {
      public final void run() {
        tick();
      }
    }, 500, 500);
    clearLineStarts();
  }

  /**
   * The cursor toggles on every paint, so it blinks at the repaint rate. The offscreen image is
   * rebuilt only when needsRedraw is set.
   */
  public final boolean paintContent(Graphics g) {
    if (needsRedraw) {
      needsRedraw = false;
      renderToBuffer();
    }

    g.drawImage(buffer2, anchorX, anchorY, 20);
    cursorVisible2 = !cursorVisible2;
    //paint Cursor
    if (cursorVisible2) {
      g.setColor(0, 0, 0);
      // x is measured from the right edge because text runs right to left. Width 100 and cursorPos
      // 30 give x = 65.
      int tmp1 = 5 + width - cursorPos - 10;
      int tmp2 = SCY - 1;
      int xp = tmp1;
      int yp = tmp2 * LHeight;
      g.drawLine(anchorX + xp, anchorY + yp, anchorX + xp, anchorY + yp + SPCY);

    }
    drawCandidates(g, height);
    return false;
  }

  private int measureCurrentLine() {
    getHelper().setPosition(0, 1000, 0);
    getHelper().bottomLimit = LHeight + 1;
    // A cursor line past the last line is moved to the last line, with the column at its end.
    if (lineCount < TV1 + SCY) {
      SCY = lineCount - TV1;
      TV2 = buffer.length - BY[lineCount - 1];
    }
    // Lays out the current line only up to column TV2. The result becomes cursorPos.
    return getHelper().layoutText(buffer, true, 1000, 0,
                                  BY[TV1 + SCY - 1],
                                  BY[TV1 + SCY - 1] + 1024, 0, 0,
                                  TV2);
  }

  private void renderToBuffer() {
    if (buffer2 == null) {
      try {
        // Created once at the current size; later setBounds calls do not resize it.
        buffer2 = Image.createImage(width, height);
      }
      catch (Exception ex) {
      }
    }

    Graphics g2 = buffer2.getGraphics();
    g2.setColor(250, 250, 250);
    g2.fillRect(0, 0, width - 1, height - 1);
    g2.setColor(100, 100, 100);
    g2.drawRect(0, 0, width - 1, height - 1);
    getHelper().setGraphics(g2);
    for (int i = TV1; i < TV1 + VisiblelineNum; ++i) {
      if (i >= lineCount) {
        break;
      }
      getHelper().setPosition(5, width - 5, (i - TV1) * LHeight);
      getHelper().bottomLimit = (i - TV1) * LHeight +
          LHeight + 1;
      getHelper().layoutBytes(buffer, false, BY[i],
                                           BY[i] + 1000);
    }
  }

  /**
   * Fills BY by laying out each line without drawing; consumedCount gives the offset where the
   * line stopped. Entries past lineCount keep earlier values unless cleared first.
   */
  private void calculateLines() {
    lineCount = 0;
    getHelper().setPosition(5, width - 5, 0);
    getHelper().bottomLimit = LHeight + 1;

    int offset = 0;
    while (offset < buffer.length) {
      BY[(int) (lineCount
                            )] = offset;
      ++lineCount;
      getHelper().layoutBytes(buffer, true, offset, offset + 1024);
      offset = getHelper().consumedCount;
      // skip the line break marker if present
      if (buffer.length > offset && buffer[offset] == (byte) '<') {
        ++offset;
      }
    }
  }

  /**
   * At column 0, goes to the end of the previous line. Does nothing on the first visible row, even
   * when scrolled.
   */
  public final void moveLeft() {
    if (TV2 == 0) {
      if (SCY == 1) {
        return;
      }
      else {
        moveUp();
        TV2 = currentLineLength() -
            1;
        int pos = measureCurrentLine();
        cursorPos = pos;

        cursorVisible2 = false;
      }
    }
    else {
      TV2--;
      int pos = measureCurrentLine();
      cursorPos = pos;
      cursorVisible2 = false;
    }
  }

  private int currentLineLength() {
    int lineLen;
    // The last line runs to the end of the buffer.
    if (lineCount == TV1 + SCY) {
      // last line — goes to end of buffer
      lineLen = buffer.length - BY[TV1 +
          SCY - 1];
    }
    else {
      // distance to the start of the next line
      lineLen = BY[TV1 + SCY] -
          BY[TV1 + SCY - 1];
      // skip past the line break marker if present
      if (buffer[BY[TV1 + SCY -
                               1] + lineLen] ==
          60) {
        --lineLen;
      }
      if (buffer[BY[TV1 + SCY -
                               1] + lineLen] ==
          50) {
        --lineLen;
      }
    }
    return lineLen;
  }

  public final void moveRight() {
    // A pending multi-tap is only ended by this press. The next key then opens a new slot instead
    // of replacing the character.
    if (activeKeyRow != -1) {
      activeKeyRow = -1;
      return;
    }

    int _LL = currentLineLength();
    TV2++;
    activeKeyRow = -1;
    // Moving past the end of the line wraps to column 0 of the next line.
    if (TV2 >= _LL) {
      TV2 = 0;
      moveDown();
      int pos = measureCurrentLine();
      cursorPos = pos;

      cursorVisible2 = false;
    }
    else {

      int pos = measureCurrentLine();
      cursorPos = pos;

      cursorVisible2 = false;
    }
  }

  public final void moveDown() {
    // The view scrolls when the cursor is already on the last visible row. measureCurrentLine
    // clamps the row to the text.
    if (SCY >= VisiblelineNum) {
      ++TV1;
      needsRedraw = true;
    }
    else {
      ++SCY;
    }
    int pos = measureCurrentLine();
    cursorPos = pos;

    cursorVisible2 = false;
    if (coForm != null) {
      coForm.syncScroll();
    }
  }

  public final void moveUp() {
    // On the top row this only scrolls and returns without re-measuring the cursor.
    if (SCY == 1) {
      if (TV1 != 0) {
        --TV1;
        needsRedraw = true;
      }

      if (coForm != null) {
        coForm.syncScroll();
      }

      return;
    }
    --SCY;
    int pos = measureCurrentLine();
    cursorPos = pos;


    if (coForm != null) {
      coForm.syncScroll();
    }

    cursorVisible2 = false;
  }

  // sets SCY to the line holding the offset and returns the column in it
  private int nextAvailableMode(int offset) {
    // SCY is set as an absolute line, and callers subtract TV1. BY {0, 12, 25} with offset 15
    // gives SCY 2 and returns 3.
    for (int v = 0; v < lineCount; ++v) {
      if (offset < BY[v]) {
        SCY = v;
        if (SCY == 0) {
          return 0;
        }
        else {
          return offset - BY[v - 1];
        }
      }
    }

    SCY = lineCount;
    return offset - BY[lineCount - 1];
  }

  /**
   * Removes the byte before the cursor, and does nothing at buffer start. The array shrinks by one
   * after the lines are recomputed.
   */
  public final void deleteChar() {
    activeKeyRow = -1;

    int af;
    if ((af = BY[TV1 + SCY - 1] + TV2 -
         1) <0) {
      return;
    }

    int _size = buffer.length;
    for (int n = af;
         n < _size - 1; ++n) {
      buffer[n] = buffer[n + 1];
    }
    clearLineStarts();
    calculateLines();

    TV2 = nextAvailableMode(af);
    SCY = (int) (SCY
                         ) - TV1;

    int pos = measureCurrentLine();
    cursorPos = pos;


    buffer[_size - 1] = (byte) 0;
    byte[] sh = new byte[_size - 1];
    for (int i = 0; i < _size - 1; ++i) {
      sh[i] = buffer[i];
    }

    buffer = null;
    buffer = sh;


    // If the cursor line is now above the view, scroll up until it is visible.
    while (SCY <= 0) {
      --TV1;
      ++SCY;
    }

    needsRedraw = true;
    cursorVisible2 = false;
  }

  /**
   * A press on a different key ends the pending tap cycle. Only a fresh cycle inserts a
   * placeholder byte; a repeat press overwrites in place.
   */
  public final boolean onKey(int keyCode) {
    if (activeKeyRow != -1) {
      if (activeKeyRow != keyToRowIndex(keyCode)) {
        activeKeyRow = -1;
      }

    }

    needsRedraw = true;

    int af = BY[TV1 + SCY - 1] + TV2;
    boolean needSpace = activeKeyRow == -1;
    boolean handled;
    if (needSpace) {
      // open a new slot at the cursor for the typed character
      byte[] nd = new byte[buffer.length + 1];
      for (int i = 0; i < af; ++i) {
        nd[i] = buffer[i];
      }
      for (int i = af; i < buffer.length; ++i) {
        nd[i + 1] = buffer[i];
      }
      nd[af] = (byte) 50;
      buffer = null;
      buffer = nd;
      handled = applyKey(keyCode, af);
    }
    else {
      handled = applyKey(keyCode, af);
      // applyKey rewrote the byte before the cursor. The af + 1 below keeps the cursor just after
      // it.
      --af;
    }
    clearLineStarts();
    calculateLines();

    TV2 = nextAvailableMode(af + 1);
    SCY = (int) (SCY
                         ) - TV1;

    int z = measureCurrentLine();
    cursorPos = z;

    needsRedraw = true;
    tick();
    return handled;
  }

  private boolean applyKey(int keyCode, int pos) {
    // Returns false for every key except -8 while input is off. Codes other than 42, 35 and 48..58
    // return true and change nothing.
    if (!inputEnabled && keyCode != -8) {
      return false;
    }
    if (keyCode == 42 ||
        keyCode == 35 ||
        (keyCode >= 48 && keyCode <= 58)) {

      int rowIndex = keyToRowIndex(keyCode);
      // pressing the same key again cycles through its characters in place
      if (activeKeyRow == rowIndex) {
        ++cycleIndex;
        --pos;
      }
      else {
        cycleIndex = 0;
      }
      if (keyMap[rowIndex][cycleIndex] == 0) {
        cycleIndex = 0;
      }
      activeKeyRow = rowIndex;

      // 60 is stored as is and skips the shift below.
      if (keyMap[rowIndex][cycleIndex] == 60) {
        buffer[pos] = 60;
        idleTicks = 0;
        return true;
      }

      buffer[pos] = keyMap[rowIndex][cycleIndex];

      boolean AC_n = false;
      // True at buffer start or right after a 50 byte.
      if (pos > 0) {
        AC_n = buffer[pos - 1] == (byte) 50;
      }
      else if (pos == 0) {
        AC_n = true;
      }


      if (capitalize && AC_n) {
        // With capitalize, unsigned values 128..153 move up by 26 here. Example: -128 (128) becomes
        // -102 (154).
        if (buffer[pos] + 256 >= 128 && buffer[pos] + 256 <= 128 + 25) {
          buffer[pos] += 26;
        }
      }
      idleTicks = 0;
    }
    return true;
  }

  /**
   * Copies up to the first 0 byte, or the whole buffer if there is none.
   */
  public final byte[] getTextBytes() {
    int end = 0;
    for (end = 0; end < buffer.length; ++end) {
      if (buffer[end] == (byte) 0) {
        break;
      }
    }

    byte[] nBuffer = new byte[end];
    for (int k = 0; k < end; ++k) {
      nBuffer[k] = buffer[k];
    }

    return nBuffer;
  }

  public final String getText() {
    int end = 0;
    for (end = 0; end < buffer.length; ++end) {
      if (buffer[end] == (byte) 0) {
        break;
      }
    }

    byte[] nBuffer = new byte[end];
    for (int k = 0; k < end; ++k) {
      nBuffer[k] = buffer[k];
    }

    return AppUtil.getDefaultFont().decodeBytes(nBuffer);

  }

  public final void onIdleTimeout() {
    int pos = measureCurrentLine();
    cursorPos = pos;
  }

  public final void dispose() {
    super.dispose();

    buffer2 = null;
    BY = null;
    coForm = null;
  }

  public final void appendByte(int value) {
    // Resets activeKeyRow so the inserted byte never joins a tap cycle. A -5 value also moves the cursor
    // right.
    activeKeyRow = -1;
    needsRedraw = true;

    int af = BY[TV1 + SCY - 1] + TV2;

    byte[] nd = new byte[buffer.length + 1];
    for (int i = 0; i < af; ++i) {
      nd[i] = buffer[i];
    }
    for (int i = af; i < buffer.length; ++i) {
      nd[i + 1] = buffer[i];
    }
    nd[af] = (byte) 50;
    buffer = null;
    buffer = nd;
    buffer[af] = (byte) value;

    clearLineStarts();
    calculateLines();

    TV2 = nextAvailableMode(af + 1);
    SCY = (int) (SCY
                         ) - TV1;

    int z = measureCurrentLine();
    cursorPos = z;


    needsRedraw = true;

    if (value == -5) {
      moveRight();
    }
  }

  public final int getVisibleLineHeight() {
    // Number of whole lines that fit, using the default font's line height.
    return height / AppUtil.getDefaultFont().lineHeight;
  }

  public final void drawCandidate(int[] candidates, Graphics g, int j, int j1,
                               int k) {
    // Candidate 60 is drawn as a small arrow, and only when mode is 0. measureKey gives it
    // 5 px.
    if (candidates[0] == 60) {
      g.setColor(0, 0, 0);
      if (mode == 0) {
        g.drawLine(anchorX + width - j - 5,
                   k + height + 15,
                   anchorX + width - j,
                   k + height + 15);
        g.drawLine(anchorX + width - j,
                   k + height + 15, anchorX +
                   width - j,
                   k + height + 15 -
                   8);
        g.fillTriangle(anchorX + width -
                       j - 6,
                       k + height + 15,
                       anchorX + width -
                       j - 4,
                       k + height + 15 - 2,
                       anchorX + width -
                       j - 4,
                       k + height + 15 +
                       2);
      }
      return;
    }
    super.drawCandidate(candidates, g, j, j1, k);
  }

  public final int measureKey(int[] candidates) {
    if (candidates[0] == 60) {
      return 5;
    }
    return super.measureKey(candidates);
  }

  /**
   * Compose screen that hosts the editor, a scrollbar list and a message box.
   */
  public static final class ComposeScreen
      extends BaseScreen implements ScreenTag, LetterKeyboardHost, StatusListener {

    public TextEditor editor;
    public ListItem LIST;
    public boolean TC = true;
    public OptionPanel messageBox;
    public String class1 = "";
    public LetterKeyboard letterEntry;
    public BaseScreen cu = null;
    public static ComposeScreen instance;

    /**
     * After this the editor and keyboard are released, so the screen must not be used again.
     */
    private void close() {
      editor.dispose();
      editor = null;
      instance = null;
      LIST = null;
      letterEntry.releaseImages();
      letterEntry = null;
      cu = null;

    }

    public ComposeScreen(String enter, boolean p1,
                          BaseScreen prev, String class1) {
      this.class1 = class1;
      cu = prev;
      TC = p1;

      setFullScreenMode(true);
      editor = new TextEditor(enter, this);
      editor.setBounds(15, 30, getWidth() - 30,
                      getHeight() - 50);
      editor.coForm = this;
      letterEntry = new LetterKeyboard(this, this);
      // Scroll range is the lines beyond the visible ones plus one. handleKey updates it after
      // each edit.
      LIST = new ListItem(7, 30, 8, getHeight() - 55,
                            editor.lineCount - editor.getVisibleLineHeight() + 1,
                            this);
      LIST.value = 0;
      this.setLeftLabel("\u0628\u0627\u0632\u06af\u0634\u062a");
      this.setMiddleLabel("\u062a\u0627\u06cc\u06cc\u062f");
      this.setRightLabel("\u067e\u0627\u06a9");

      messageBox = new OptionPanel(this, this);
    }

    public final void onStatus(int status, boolean fi) {

    }

    public final void paint(Graphics g) {
      getWidth();
      getHeight();
      ScreenPainter.clearScreen(g);

      if (TC) {
        int X = getWidth() - 30;
        int W = getWidth() - 200;
        AppUtil.getTahoma85Font().setGraphics(g);
        int Y = 15;
        AppUtil.getTahoma85Font().setPosition(W, X, Y);
        AppUtil.getTahoma85Font().bottomLimit = Y + 20;

        int noc = 0;
        noc = editor.getTextBytes().length;
        // 70 characters per SMS part
        int noSM = (noc - 1) / 70;
        noSM++;
        AppUtil.getTahoma85Font().measureTextWidth("\u062a\u0639\u062f\u0627\u062f \u067e\u06cc\u0627\u0645\u06a9 : "
            + noSM + " \u067e\u06cc\u0627\u0645\u06a9");
      }

      super.paint(g);

    }

    public final boolean handleKey(int keyCode) {
      // A shown message box takes keys first.
      if (messageBox.onKey(keyCode)) {
        refresh2();
        return true;
      }

      if (keyCode == -8 || keyCode == -7) {
        editor.deleteChar();
        LIST.setMaximum(editor.lineCount -
                             editor.getVisibleLineHeight() + 1);

        return true;
      }

      if (keyCode == -16) {
        return true;
      }

      if (keyCode == -6) {
        goBack();
        return true;
      }
      else if (keyCode == -4) {
        editor.moveLeft();
        return true;
      }
      else if (keyCode == -3) {
        editor.moveRight();
        return true;
      }
      else
      if (keyCode == -1) {

        editor.moveUp();
        return true;
      }
      else if (keyCode == -2) {
        editor.moveDown();
        return true;
      }
      else if (keyCode == -5) {
        if (editor.getText().equals("")) {

          messageBox.showPrompt("\u0627\u0645\u06a9\u0627\u0646 \u0627\u0631\u0633\u0627\u0644 \u0645\u062a\u0646 \u062e\u0627\u0644\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", 0);
          refresh2();
          return true;

        }

        // A prompt appears only when the third field is "1".
        String SM = extractMessage();
        if (SM != null) {
          messageBox.showPrompt(SM, 0);
          refresh2();
          return true;
        }
        onSelect(1);
        return true;
      }

      LIST.setMaximum(editor.lineCount -
                           editor.getVisibleLineHeight() + 1);
      return super.handleKey(keyCode);
    }

    public final void hideNotify() {

    }

    /**
     * 0 returns to the previous screen; 1 opens the send screen with the text.
     */
    public final void onSelect(int m) {
      if (m == 0) {

        MainCanvas.instance.setScreen(cu);
        return;
      }
      if (m == 1) {
        SendMessageScreen.instance = new SendMessageScreen(editor.getText(), TC, this);
        MainCanvas.instance.setScreen(SendMessageScreen.instance);

      }
    }

    public final void syncScroll() {
      LIST.value = editor.TV1;
    }

    private String extractMessage() {
      String SM = null;
      byte[] buffer1 = editor.getTextBytes();

      AppUtil.getDefaultFont();
      // class1 text is appended after the typed bytes before splitting.
      byte[] message = ArabicTextRenderer.concatBytes(buffer1, AppUtil.getDefaultFont().encodeText(class1));

      String[] IS;
      if (TC) {
        IS = SmsSender.splitMessage(message);
      }
      else {
        IS = SmsSender2.describeMessage(message);
      }
      if (IS[2].equals("1")) {
        return IS[0];
      }

      return null;
    }

    private void goBack() {
      if (cu != null) {
        // The previous screen is saved first because close() clears cu.
        BaseScreen r = cu;
        close();
        MainCanvas.instance.setScreen(r);
        return;
      }
      close();
    }

  }

}
