package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Multi-line text editor with multi-tap keypad input and a blinking cursor.
 */
public final class TextEditor extends TextEntry {
  public Image textImage;
  public boolean needsRedraw = true;
  // first visible line
  public int topLine = 0;
  /**
   * Cursor bar height; the constructor sets it to the line height.
   */
  public int cursorHeight = 10;
  public boolean caretVisible = false;
  // cursor column within the current line
  public int cursorColumn = 0;
  public int visibleLineCount = 0;
  public int lineHeight = 0;
  public int lineCount = 0;
  // buffer offset at which each line starts
  public int[] lineStarts = new int[1000];
  public int cursorPos = 0;
  // cursor line, 1-based and relative to topLine
  public int cursorLine = 1;
  /**
   * Told to sync its scrollbar whenever the editor scrolls.
   */
  public ComposeScreen composeScreen;

  public final void setBounds(int x, int y, int w, int h) {
    anchorX = x;
    anchorY = y;
    width = w;
    height = h;
    // lineHeight is set in the constructor, so setBounds must come after it or this divides by
    // zero.
    visibleLineCount = height / lineHeight;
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
    buffer = getFont().encodeText(text);
    lineHeight = getFont().lineHeight;
    cursorHeight = lineHeight;
    // Also fills lineStarts with -1 before setBounds computes lines.
    startCursorBlink();
  }

  private void clearLineStarts() {
    for (int x = 0; x < 1000; ++x) {
      lineStarts[x] = -1;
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

    g.drawImage(textImage, anchorX, anchorY, Graphics.LEFT | Graphics.TOP);
    caretVisible = !caretVisible;
    //paint Cursor
    if (caretVisible) {
      g.setColor(0, 0, 0);
      // x is measured from the right edge because text runs right to left. Width 100 and cursorPos
      // 30 give x = 65.
      int xp = 5 + width - cursorPos - 10;
      int yp = (cursorLine - 1) * lineHeight;
      g.drawLine(anchorX + xp, anchorY + yp, anchorX + xp, anchorY + yp + cursorHeight);

    }
    drawCandidates(g, height);
    return false;
  }

  private int measureCurrentLine() {
    getFont().setPosition(0, 1000, 0);
    getFont().bottomLimit = lineHeight + 1;
    // A cursor line past the last line is moved to the last line, with the column at its end.
    if (lineCount < topLine + cursorLine) {
      cursorLine = lineCount - topLine;
      cursorColumn = buffer.length - lineStarts[lineCount - 1];
    }
    // Lays out the current line only up to column cursorColumn. The result becomes cursorPos.
    return getFont().layoutText(buffer, true, 1000, 0,
                                  lineStarts[topLine + cursorLine - 1],
                                  lineStarts[topLine + cursorLine - 1] + 1024, 0, 0,
                                  cursorColumn);
  }

  private void renderToBuffer() {
    if (textImage == null) {
      try {
        // Created once at the current size; later setBounds calls do not resize it.
        textImage = Image.createImage(width, height);
      }
      catch (Exception ex) {
      }
    }

    Graphics g2 = textImage.getGraphics();
    g2.setColor(250, 250, 250);
    g2.fillRect(0, 0, width - 1, height - 1);
    g2.setColor(100, 100, 100);
    g2.drawRect(0, 0, width - 1, height - 1);
    getFont().setGraphics(g2);
    for (int i = topLine; i < topLine + visibleLineCount; ++i) {
      if (i >= lineCount) {
        break;
      }
      getFont().setPosition(5, width - 5, (i - topLine) * lineHeight);
      getFont().bottomLimit = (i - topLine) * lineHeight +
          lineHeight + 1;
      getFont().layoutBytes(buffer, false, lineStarts[i],
                                           lineStarts[i] + 1000);
    }
  }

  /**
   * Fills lineStarts by laying out each line without drawing; consumedCount gives the offset where
   * the line stopped. Entries past lineCount keep earlier values unless cleared first.
   */
  private void calculateLines() {
    lineCount = 0;
    getFont().setPosition(5, width - 5, 0);
    getFont().bottomLimit = lineHeight + 1;

    int offset = 0;
    while (offset < buffer.length) {
      lineStarts[lineCount] = offset;
      ++lineCount;
      getFont().layoutBytes(buffer, true, offset, offset + 1024);
      offset = getFont().consumedCount;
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
    if (cursorColumn == 0) {
      if (cursorLine == 1) {
        return;
      }
      else {
        moveUp();
        cursorColumn = currentLineLength() -
            1;
        cursorPos = measureCurrentLine();

        caretVisible = false;
      }
    }
    else {
      cursorColumn--;
      cursorPos = measureCurrentLine();
      caretVisible = false;
    }
  }

  private int currentLineLength() {
    int lineLen;
    // The last line runs to the end of the buffer.
    if (lineCount == topLine + cursorLine) {
      // last line — goes to end of buffer
      lineLen = buffer.length - lineStarts[topLine +
          cursorLine - 1];
    }
    else {
      // distance to the start of the next line
      lineLen = lineStarts[topLine + cursorLine] -
          lineStarts[topLine + cursorLine - 1];
      // skip past the line break marker if present
      if (buffer[lineStarts[topLine + cursorLine -
                               1] + lineLen] ==
          60) {
        --lineLen;
      }
      if (buffer[lineStarts[topLine + cursorLine -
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

    int lineLength = currentLineLength();
    cursorColumn++;
    activeKeyRow = -1;
    // Moving past the end of the line wraps to column 0 of the next line.
    if (cursorColumn >= lineLength) {
      cursorColumn = 0;
      moveDown();
      cursorPos = measureCurrentLine();

      caretVisible = false;
    }
    else {

      cursorPos = measureCurrentLine();

      caretVisible = false;
    }
  }

  public final void moveDown() {
    // The view scrolls when the cursor is already on the last visible row. measureCurrentLine
    // clamps the row to the text.
    if (cursorLine >= visibleLineCount) {
      ++topLine;
      needsRedraw = true;
    }
    else {
      ++cursorLine;
    }
    cursorPos = measureCurrentLine();

    caretVisible = false;
    if (composeScreen != null) {
      composeScreen.syncScroll();
    }
  }

  public final void moveUp() {
    // On the top row this only scrolls and returns without re-measuring the cursor.
    if (cursorLine == 1) {
      if (topLine != 0) {
        --topLine;
        needsRedraw = true;
      }

      if (composeScreen != null) {
        composeScreen.syncScroll();
      }

      return;
    }
    --cursorLine;
    cursorPos = measureCurrentLine();


    if (composeScreen != null) {
      composeScreen.syncScroll();
    }

    caretVisible = false;
  }

  // sets cursorLine to the line holding the offset and returns the column in it
  private int findLine(int offset) {
    // cursorLine is set as an absolute line, and callers subtract topLine. lineStarts {0, 12, 25}
    // with offset 15 gives cursorLine 2 and returns 3.
    for (int v = 0; v < lineCount; ++v) {
      if (offset < lineStarts[v]) {
        cursorLine = v;
        if (cursorLine == 0) {
          return 0;
        }
        else {
          return offset - lineStarts[v - 1];
        }
      }
    }

    cursorLine = lineCount;
    return offset - lineStarts[lineCount - 1];
  }

  /**
   * Removes the byte before the cursor, and does nothing at buffer start. The array shrinks by one
   * after the lines are recomputed.
   */
  public final void deleteChar() {
    activeKeyRow = -1;

    int cursorOffset;
    if ((cursorOffset = lineStarts[topLine + cursorLine - 1] + cursorColumn -
         1) <0) {
      return;
    }

    int size = buffer.length;
    for (int n = cursorOffset;
         n < size - 1; ++n) {
      buffer[n] = buffer[n + 1];
    }
    clearLineStarts();
    calculateLines();

    cursorColumn = findLine(cursorOffset);
    cursorLine = cursorLine - topLine;

    cursorPos = measureCurrentLine();


    buffer[size - 1] = (byte) 0;
    byte[] shrunk = new byte[size - 1];
    for (int i = 0; i < size - 1; ++i) {
      shrunk[i] = buffer[i];
    }

    buffer = shrunk;


    // If the cursor line is now above the view, scroll up until it is visible.
    while (cursorLine <= 0) {
      --topLine;
      ++cursorLine;
    }

    needsRedraw = true;
    caretVisible = false;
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

    int cursorOffset = lineStarts[topLine + cursorLine - 1] + cursorColumn;
    boolean needSpace = activeKeyRow == -1;
    boolean handled;
    if (needSpace) {
      // open a new slot at the cursor for the typed character
      byte[] grown = new byte[buffer.length + 1];
      for (int i = 0; i < cursorOffset; ++i) {
        grown[i] = buffer[i];
      }
      for (int i = cursorOffset; i < buffer.length; ++i) {
        grown[i + 1] = buffer[i];
      }
      grown[cursorOffset] = (byte) 50;
      buffer = grown;
      handled = applyKey(keyCode, cursorOffset);
    }
    else {
      handled = applyKey(keyCode, cursorOffset);
      // applyKey rewrote the byte before the cursor. The cursorOffset + 1 below keeps the cursor
      // just after it.
      --cursorOffset;
    }
    clearLineStarts();
    calculateLines();

    cursorColumn = findLine(cursorOffset + 1);
    cursorLine = cursorLine - topLine;

    cursorPos = measureCurrentLine();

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

      boolean atLineStart = false;
      // True at buffer start or right after a 50 byte.
      if (pos > 0) {
        atLineStart = buffer[pos - 1] == (byte) 50;
      }
      else if (pos == 0) {
        atLineStart = true;
      }


      if (capitalize && atLineStart) {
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
    cursorPos = measureCurrentLine();
  }

  public final void dispose() {
    super.dispose();

    textImage = null;
    lineStarts = null;
    composeScreen = null;
  }

  public final void appendByte(int value) {
    // Resets activeKeyRow so the inserted byte never joins a tap cycle. A -5 value also moves the cursor
    // right.
    activeKeyRow = -1;
    needsRedraw = true;

    int cursorOffset = lineStarts[topLine + cursorLine - 1] + cursorColumn;

    byte[] grown = new byte[buffer.length + 1];
    for (int i = 0; i < cursorOffset; ++i) {
      grown[i] = buffer[i];
    }
    for (int i = cursorOffset; i < buffer.length; ++i) {
      grown[i + 1] = buffer[i];
    }
    grown[cursorOffset] = (byte) 50;
    buffer = grown;
    buffer[cursorOffset] = (byte) value;

    clearLineStarts();
    calculateLines();

    cursorColumn = findLine(cursorOffset + 1);
    cursorLine = cursorLine - topLine;

    cursorPos = measureCurrentLine();


    needsRedraw = true;

    if (value == -5) {
      moveRight();
    }
  }

  public final int getVisibleLineHeight() {
    // Number of whole lines that fit, using the default font's line height.
    return height / AppUtil.getDefaultFont().lineHeight;
  }

  public final void drawCandidate(int[] candidates, Graphics g, int x, int w,
                               int y) {
    // Candidate 60 is drawn as a small arrow, and only when mode is 0. measureKey gives it
    // 5 px.
    if (candidates[0] == 60) {
      g.setColor(0, 0, 0);
      if (mode == 0) {
        g.drawLine(anchorX + width - x - 5,
                   y + height + 15,
                   anchorX + width - x,
                   y + height + 15);
        g.drawLine(anchorX + width - x,
                   y + height + 15, anchorX +
                   width - x,
                   y + height + 15 -
                   8);
        g.fillTriangle(anchorX + width -
                       x - 6,
                       y + height + 15,
                       anchorX + width -
                       x - 4,
                       y + height + 15 - 2,
                       anchorX + width -
                       x - 4,
                       y + height + 15 +
                       2);
      }
      return;
    }
    super.drawCandidate(candidates, g, x, w, y);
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
    public ListItem scrollbar;
    public boolean singlePart = true;
    public OptionPanel messageBox;
    public String suffix = "";
    public LetterKeyboard letterEntry;
    public BaseScreen previous = null;
    public static ComposeScreen instance;

    /**
     * After this the editor and keyboard are released, so the screen must not be used again.
     */
    private void close() {
      editor.dispose();
      editor = null;
      instance = null;
      scrollbar = null;
      letterEntry.releaseImages();
      letterEntry = null;
      previous = null;

    }

    public ComposeScreen(String enter, boolean singlePart,
                          BaseScreen prev, String suffix) {
      this.suffix = suffix;
      previous = prev;
      singlePart = singlePart;

      setFullScreenMode(true);
      editor = new TextEditor(enter, this);
      editor.setBounds(15, 30, getWidth() - 30,
                      getHeight() - 50);
      editor.composeScreen = this;
      letterEntry = new LetterKeyboard(this, this);
      // Scroll range is the lines beyond the visible ones plus one. handleKey updates it after
      // each edit.
      scrollbar = new ListItem(7, 30, 8, getHeight() - 55,
                            editor.lineCount - editor.getVisibleLineHeight() + 1,
                            this);
      scrollbar.value = 0;
      this.setLeftLabel("\u0628\u0627\u0632\u06af\u0634\u062a");
      this.setMiddleLabel("\u062a\u0627\u06cc\u06cc\u062f");
      this.setRightLabel("\u067e\u0627\u06a9");

      messageBox = new OptionPanel(this, this);
    }

    public final void onStatus(int status, boolean accepted) {

    }

    public final void paint(Graphics g) {
      ScreenPainter.clearScreen(g);

      if (singlePart) {
        int right = getWidth() - 30;
        int left = getWidth() - 200;
        AppUtil.getTahoma85Font().setGraphics(g);
        int top = 15;
        AppUtil.getTahoma85Font().setPosition(left, right, top);
        AppUtil.getTahoma85Font().bottomLimit = top + 20;

        int length = editor.getTextBytes().length;
        // 70 characters per SMS part
        int smsCount = (length - 1) / 70;
        smsCount++;
        AppUtil.getTahoma85Font().measureTextWidth("\u062a\u0639\u062f\u0627\u062f \u067e\u06cc\u0627\u0645\u06a9 : "
            + smsCount + " \u067e\u06cc\u0627\u0645\u06a9");
      }

      super.paint(g);

    }

    public final boolean handleKey(int keyCode) {
      // A shown message box takes keys first.
      if (messageBox.onKey(keyCode)) {
        repaintScreen();
        return true;
      }

      if (keyCode == -8 || keyCode == -7) {
        editor.deleteChar();
        scrollbar.setMaximum(editor.lineCount -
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
          repaintScreen();
          return true;

        }

        // A prompt appears only when the third field is "1".
        String prompt = extractMessage();
        if (prompt != null) {
          messageBox.showPrompt(prompt, 0);
          repaintScreen();
          return true;
        }
        onSelect(1);
        return true;
      }

      scrollbar.setMaximum(editor.lineCount -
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

        MainCanvas.instance.setScreen(previous);
        return;
      }
      if (m == 1) {
        SendMessageScreen.instance = new SendMessageScreen(editor.getText(), singlePart, this);
        MainCanvas.instance.setScreen(SendMessageScreen.instance);

      }
    }

    public final void syncScroll() {
      scrollbar.value = editor.topLine;
    }

    private String extractMessage() {
      String prompt = null;
      byte[] typed = editor.getTextBytes();

      // suffix text is appended after the typed bytes before splitting.
      byte[] message = ArabicTextRenderer.concatBytes(typed, AppUtil.getDefaultFont().encodeText(suffix));

      String[] info;
      if (singlePart) {
        info = SmsSender.splitMessage(message);
      }
      else {
        info = MmsSender.describeMessage(message);
      }
      if (info[2].equals("1")) {
        return info[0];
      }

      return null;
    }

    private void goBack() {
      if (previous != null) {
        // The previous screen is saved first because close() clears previous.
        BaseScreen r = previous;
        close();
        MainCanvas.instance.setScreen(r);
        return;
      }
      close();
    }

  }

}
