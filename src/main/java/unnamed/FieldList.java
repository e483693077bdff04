/*
 * Edits numeric fields and uses two of them to choose a page range of the open book for sending.
 * FieldList keeps parallel arrays of labels, values and row heights and paints each row with a key
 * icon. Its onKey appends or removes digits in the selected value and tells its PageRangeForm
 * listener, which rechecks the range after each edit and refills an empty field when the selection
 * moves. PageRangeForm seeds the fields from a PagedView, checks them against the page count and
 * reads the bytes of the chosen pages from the view's stream. On submit it shows a menu whose
 * choice opens SendMessageScreen, EmailComposer or TextEditor.ComposeScreen, depending on mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Through onKey a value only gains a decimal digit or loses its last character. The labels, values
 * and rowHeights arrays must each have at least itemCount entries.
 */
public final class FieldList extends Widget implements ScreenTag, NumberKeyboardHost {

    public String[] labels;
    public String[] values;
    public ImageItem[] keyIcons;
    /**
     * Height in pixels of each row. The 20 px value box and key icon are centred in it, so a 30 px
     * row puts them 5 px down.
     */
    public int[] rowHeights;
    public int itemCount = 0;
    /**
     * Row that onKey edits. Moving past either end wraps around.
     */
    public int selectedIndex = 0;
    public NumberKeyboard keyboard;
    /**
     * May be null, in which case edits and selection moves are not checked.
     */
    public FieldList.PageRangeForm listener;

    /**
     * Icons are placed from rowY, adding each row's height in turn, so heights {30, 30} from rowY
     * 25 put the icons at y 30 and 60.
     */
    public FieldList(BaseScreen screen, String[] labels, String[] values, int[] rowHeights, int rowY) {
        super(screen);
        this.itemCount = labels.length;
        this.labels = labels;
        this.values = values;
        this.keyIcons = new ImageItem[this.itemCount];
        this.anchorY = rowY;
        this.rowHeights = rowHeights;
        for (int row = 0; row < this.itemCount; ++row) {
            this.keyIcons[row] = new ImageItem("/key.SCI", this.anchorX + 5, rowY + (this.rowHeights[row] - 20) / 2, -row, this, null);
            rowY += this.rowHeights[row];
        }

        this.keyboard = new NumberKeyboard(this, screen);
    }

    /**
     * Rows are stacked downward from anchorY, and the selection frame is drawn only while the
     * widget is visible.
     */
    public final boolean paintContent(Graphics graphics) {
        int rowY = this.anchorY;

        for (int row = 0; row < this.itemCount; ++row) {
            this.drawRow(graphics, this.visible && row == this.selectedIndex, this.labels[row], this.values[row], rowY, this.rowHeights[row]);
            this.keyIcons[row].paintContent(graphics);
            rowY += this.rowHeights[row];
        }

        // A true return from the keyboard means it still needs repainting.
        if (this.keyboard.paintContent(graphics)) {
            // A true return from the keyboard means it still needs repainting, so this asks for
            // another repaint.
            this.repaint();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The value box is width - 120 wide starting at anchorX + 10, and the label takes the
     * rightmost 100 px. A width of 220 gives a 100 px value box and a label starting at anchorX +
     * 120.
     */
    private void drawRow(Graphics graphics, boolean selected, String label, String value, int rowY, int rowHeight) {
        AppUtil.setPaletteColor(graphics, 6);
        int top = (rowHeight - 20) / 2;
        ScreenPainter.drawBox(graphics, this.anchorX + 10, rowY + top, this.width - 120, 20);
        AppUtil.getDefaultFont().drawTextAligned(graphics, value, this.anchorX + 10, rowY + top, this.width - 120);
        AppUtil.getDefaultFont().drawTextAligned(graphics, label, this.anchorX + this.width - 100, rowY + top, 100);
        if (selected) {
            this.drawFrame(graphics, this.anchorX, rowY, this.width, rowHeight);
        }

    }

    /**
     * Returns true when the key was used. Keys -2 and -1 move the selection forward and back only
     * while visible, and the listener first sees the value being left so it can refill an empty
     * one.
     */
    public final boolean onKey(int key) {
        // Digit keys append to the selected field
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // key - KEY_NUM0 is the digit, so KEY_NUM5 appends "5". The range is checked again after every
            // change.
            this.values[this.selectedIndex] = this.values[this.selectedIndex] + (key - Canvas.KEY_NUM0);
            // The listener recomputes its message and error flags from both fields after every
            // edit.
            if (this.listener != null) {
                this.listener.validateRange();
            }

            return true;
        } else if (key != -8 && key != -7) {
            if (key == -2) {
                if (!this.visible) {
                    return false;
                } else {
                    if (this.listener != null) {
                        this.listener.onFieldConfirmed(this.values[this.selectedIndex], this.selectedIndex);
                    }

                    // With itemCount 2 and selectedIndex 1, key -2 confirms field 1 and wraps the
                    // selection to 0.
                    ++this.selectedIndex;
                    if (this.selectedIndex >= this.itemCount) {
                        this.selectedIndex = 0;
                    }

                    return true;
                }
            } else if (key == -1) {
                if (!this.visible) {
                    return false;
                } else {
                    if (this.listener != null) {
                        this.listener.onFieldConfirmed(this.values[this.selectedIndex], this.selectedIndex);
                    }

                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.itemCount - 1;
                    }

                    return true;
                }
            } else {
                return false;
            }
        } else {
            // Clear keys remove the last digit
            String value;
            // On an empty value the key is still reported as used, but nothing changes and no
            // recheck runs.
            if ((value = this.values[this.selectedIndex]).length() > 0) {
                value = value.substring(0, value.length() - 1);
                this.values[this.selectedIndex] = value;
                if (this.listener != null) {
                    this.listener.validateRange();
                }
            }

            return true;
        }
    }

    public final void setValue(int index, String value) {
        this.values[index] = value;
    }

    public final String getValue(int index) {
        return this.values[index];
    }

    /**
     * Lets the user pick a first and last page and passes the text of those pages on. Mode 0 and 1
     * choose which splitter validateRange uses and which flag SendMessageScreen gets. Mode 2 opens
     * EmailComposer.
     */
    public static final class PageRangeForm extends BaseScreen implements ScreenTag, ChoiceListener, StatusListener {

        public static FieldList.PageRangeForm instance;
        /**
         * Text drawn mid-screen by paint. When it is empty, nothing is drawn there.
         */
        public String message = "";
        public int maxPages;
        public ChunkedReader stream;
        /**
         * startOffset and size bound the view's text as byte positions in stream, and readRange
         * never reads past size.
         */
        public int startOffset;
        public int size;
        /**
         * Rows per page, used by readRange to turn page numbers into row indexes.
         */
        public int pageSize;
        /**
         * Set by validateRange. While true, paint draws an icon beside the message.
         */
        public boolean hasError;
        public FieldList pageFields;
        public SimpleOptionMenu sendAction;
        public OptionPanel alerts;
        public Image icon;
        /**
         * Taken from the third entry returned by the splitter. While true, submit refuses to send
         * in mode 0 and 1.
         */
        public boolean hasAttachment;
        public int mode;

        /**
         * Copies the offsets, rows per page, stream and page count from the view, then seeds the
         * fields with the current page and the next. The final validateRange fills the message
         * before the first paint.
         */
        public PageRangeForm(int mode, PagedView view) {
            this.pageSize = 0;
            this.startOffset = 0;
            this.size = 0;
            this.hasError = false;
            this.maxPages = 0;
            this.hasAttachment = false;
            this.pageFields = null;
            this.sendAction = null;
            this.alerts = null;
            this.icon = null;
            this.pageSize = view.rowsPerPage;
            this.setFullScreenMode(true);
            this.startOffset = view.startOffset;
            this.size = view.endOffset;
            this.stream = view.renderer;
            this.mode = mode;
            this.maxPages = view.getPageCount();
            String[] labels = {"\u0627\u0632 \u0627\u0628\u062a\u062f\u0627\u06cc \u0635\u0641\u062d\u0647 ",
                    "\u062a\u0627 \u0627\u0646\u062a\u0647\u0627\u06cc \u0635\u0641\u062d\u0647"};
            // With scrollPos 12 and rowsPerPage 5, the fields start as "3" and "4".
            String[] pages = {"" + (view.scrollPos / view.rowsPerPage + 1), "" + (view.scrollPos / view.rowsPerPage + 2)};
            int[] heights = {30, 30};
            this.pageFields = new FieldList(this, labels, pages, heights, 25);
            this.pageFields.anchorY = 25;
            this.pageFields.anchorX = 10;
            this.pageFields.width = this.getWidth() - 20;
            this.pageFields.listener = this;
            this.pageFields.highlight();
            String[] options = {"\u0627\u0631\u0633\u0627\u0644",
                    "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0648 \u0627\u0631\u0633\u0627\u0644"};
            this.setLeftLabel("\u0628\u0627\u0632\u06af\u0634\u062a");
            this.setMiddleLabel("\u062a\u0627\u06cc\u06cc\u062f");
            this.setRightLabel("\u067e\u0627\u06a9");
            this.sendAction = new SimpleOptionMenu(options, this.getWidth(), this.getHeight(), this, 0, this);
            this.alerts = new OptionPanel(this, this);
            this.validateRange();
        }

        /**
         * The icon is loaded once and kept. A failed load returns null and leaves the field null,
         * so the next call tries again.
         */
        private Image loadIcon() {
            try {
                if (this.icon == null) {
                    this.icon = ImageLoader.loadImage("/icon/E.SCI");
                }

                return this.icon;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * The text span is narrowed by 20 px so the error icon fits at its right edge. The clip is
         * widened to the whole screen before the icon is drawn, and super.paint runs last.
         */
        public final void paint(Graphics graphics) {
            int right = this.getWidth();
            ScreenPainter.clearScreen(graphics);
            if (!this.message.equals("")) {
                right -= 20;
                AppUtil.getDefaultFont().setGraphics(graphics);
                AppUtil.getDefaultFont().setPosition(10, right, this.getHeight() / 2);
                AppUtil.getDefaultFont().bottomLimit = this.getHeight();
                AppUtil.getDefaultFont().measureTextWidth(this.message);
                if (this.hasError) {
                    graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
                    graphics.drawImage(this.loadIcon(), right, this.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
                }
            }

            super.paint(graphics);
        }

        /**
         * Called as the selection leaves a field. An empty field becomes "1", so both fields can
         * be parsed again.
         */
        public final void onFieldConfirmed(String value, int index) {
            if (value.equals("")) {
                this.pageFields.setValue(index, "1");
                this.repaintScreen();
            }

        }

        /**
         * Recomputes the message and both flags from the two fields. An empty or too-long field
         * makes parseInt throw. That exception is swallowed, leaving both flags false and the
         * previous message in place.
         */
        public final void validateRange() {
            try {
                this.hasError = false;
                this.hasAttachment = false;
                int first = Integer.parseInt(this.pageFields.getValue(0));
                int last = Integer.parseInt(this.pageFields.getValue(1));
                if (first > last) {
                    this.hasError = true;
                    this.message = "\u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0647 \u0627\u0646\u062a\u0647\u0627\u06cc\u06cc \u0646\u0628\u0627\u06cc\u062f \u06a9\u0645\u062a\u0631 \u0627\u0632 \u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0647 \u0627\u0628\u062a\u062f\u0627\u06cc\u06cc \u0628\u0627\u0634\u062f";
                    this.repaintScreen();
                } else {
                    // Accepts only pages 1 to maxPages, and a product of 0 catches a 0 in either
                    // field. With maxPages 10, the range 3 to 12 fails here and the message shows
                    // the limit.
                    if (this.maxPages < first || last > this.maxPages || first * last == 0) {
                        this.hasError = true;
                        this.message = "\u062d\u062f \u0627\u06a9\u062b\u0631 \u062a\u0639\u062f\u0627\u062f \u0635\u0641\u062d\u0627\u062a " + this.maxPages + " \u0635\u0641\u062d\u0647 \u0627\u0633\u062a";
                        this.repaintScreen();
                        return;
                    }

                    // The chosen bytes go to SmsSender in mode 0 or MmsSender in mode 1. Each
                    // returns the message text, an error flag and an attachment flag, each flag
                    // being "1" when set.
                    byte[] data = this.readRange();
                    String[] info = null;
                    if (this.mode == 0) {
                        info = SmsSender.splitMessage(data);
                    } else if (this.mode == 1) {
                        info = MmsSender.describeMessage(data);
                    }

                    // In mode 2 no splitter runs, so both flags stay false and the message is left
                    // as it was.
                    if (info == null) {
                        return;
                    }

                    // info: message text, error flag, attachment flag
                    this.hasError = false;
                    this.message = info[0];
                    this.hasError = info[1].equals("1");
                    this.hasAttachment = info[2].equals("1");
                    return;
                }

            } catch (Exception e) {
            }
        }

        /**
         * Checks the range again, reporting problems through alerts instead of the inline message.
         * It then reads the text and refuses to continue when the text is empty or, in mode 0 or
         * 1, when the last validateRange set hasAttachment. Only a range that passes every check
         * opens sendAction.
         */
        private void submit() {
            // An empty field cannot be parsed as a page number
            if (this.pageFields.getValue(0).equals("") || this.pageFields.getValue(1).equals("")) {
                this.alerts.showPrompt("\u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0627\u062a \u0631\u0627 \u0628\u0637\u0648\u0631  \u0635\u062d\u06cc\u062d \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", 0);
                this.repaintScreen();
                return;
            }

            int first;
            int last;
            try {
                first = Integer.parseInt(this.pageFields.getValue(0));
                last = Integer.parseInt(this.pageFields.getValue(1));
            } catch (NumberFormatException e) {
                // Both fields are non-empty digits here, so only a number too long for an int
                // fails, and it is past every page count.
                first = this.maxPages + 1;
                last = first;
            }
            if (first > last) {
                this.alerts.showPrompt("\u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0647 \u0627\u0628\u062a\u062f\u0627\u06cc\u06cc \u0628\u06cc\u0634\u062a\u0631 \u0627\u0632 \u0635\u0641\u062d\u0647 \u0627\u0646\u062a\u0647\u0627\u06cc\u06cc \u0627\u0633\u062a", 0);
                this.repaintScreen();
            } else {
                if (this.maxPages < first || last > this.maxPages || first * last == 0) {
                    this.alerts.showPrompt("\u062d\u062f \u0627\u06a9\u062b\u0631 \u062a\u0639\u062f\u0627\u062f \u0635\u0641\u062d\u0627\u062a " + this.maxPages + " \u0635\u0641\u062d\u0647 \u0627\u0633\u062a", 0);
                    this.repaintScreen();
                    return;
                }

                if (!this.pageFields.getValue(0).equals("") && !this.pageFields.getValue(1).equals("")) {
                    String text = this.readRangeText();
                    if (text.equals("")) {
                        this.alerts.showPrompt("\u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0627\u062a \u0631\u0627 \u0628\u0637\u0648\u0631  \u0635\u062d\u06cc\u062d \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", 0);
                        this.repaintScreen();
                        return;
                    }

                    // hasAttachment comes from the last validateRange run, not from the text just
                    // read.
                    if (this.hasAttachment && this.mode == 0) {
                        this.alerts.showText("\u0627\u0645\u06a9\u0644\u0646 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u06a9\u0648\u062a\u0627\u0647 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", 0);
                        this.repaintScreen();
                        return;
                    }

                    if (this.hasAttachment && this.mode == 1) {
                        this.alerts.showText("\u0627\u0645\u06a9\u0644\u0646 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645 \u0686\u0646\u062f \u0631\u0633\u0627\u0646\u0647 \u0627\u06cc \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", 0);
                        this.repaintScreen();
                        return;
                    }

                    // Opens the menu of the two options built in the constructor. The choice comes
                    // back through onChoice.
                    this.sendAction.show();
                    this.repaintScreen();
                    return;
                }

                this.alerts.showPrompt("\u0634\u0645\u0627\u0631\u0647 \u0635\u0641\u062d\u0627\u062a \u0631\u0627 \u0628\u0637\u0648\u0631  \u0635\u062d\u06cc\u062d \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f", 0);
                this.repaintScreen();
            }

        }

        /**
         * Index 0 returns to the current book page screen and index 1 runs submit. Any other index
         * does nothing.
         */
        public final void onSelect(int index) {
            if (index == 0) {
                MainCanvas.instance.setScreen(BookPageScreen.current);
            } else if (index == 1) {
                this.submit();
            }

        }

        // Reads the bytes of the selected pages, summing row lengths to find the byte range
        private byte[] readRange() {
            // Each getCell(row + 1) is added as the byte length of one row, and page p covers rows
            // (p-1)*pageSize to p*pageSize - 1. With pageSize 5 and pages 2 to 3, start sums cells
            // 1 to 5 and end adds cells 6 to 15.
            int first = Integer.parseInt(this.pageFields.getValue(0));
            int last = Integer.parseInt(this.pageFields.getValue(1));
            if (first > last) {
                return null;
            } else {
                int start = 0;

                for (int row = 0; row < (first - 1) * this.pageSize; ++row) {
                    start += BookPageScreen.current.pageList.getCell(row + 1);
                }

                int end = start;
                for (int row = (first - 1) * this.pageSize; row < last * this.pageSize; ++row) {
                    end += BookPageScreen.current.pageList.getCell(row + 1);
                }

                // The end is capped at size - startOffset, so the last page reads no further than
                // the end of the view's text.
                if (end + this.startOffset > this.size) {
                    end = this.size - this.startOffset;
                }

                // The stream is positioned at the first chosen byte and fills a buffer exactly end
                // - start bytes long.
                this.stream.seek(this.startOffset + start);
                byte[] data = new byte[end - start];
                this.stream.readBytes(data);
                return data;
            }
        }

        /**
         * The raw page bytes have glyph codes filtered and digits reordered, and the default font
         * then turns them into a String.
         */
        private String readRangeText() {
            ArabicTextRenderer renderer = AppUtil.getDefaultFont();
            byte[] text = renderer.reorderDigits(ArabicTextRenderer.filterGlyphCodes(this.readRange()));
            return AppUtil.getDefaultFont().decodeBytes(text);
        }

        /**
         * Only menu 0 is handled. Choice 0 sends the text unchanged: SendMessageScreen gets true
         * in mode 0 and false in mode 1, and mode 2 opens EmailComposer without the text. Any
         * other choice opens ComposeScreen for editing, passing mode == 0 as its flag.
         */
        public final void onChoice(int choice, int menuId) {
            if (menuId == 0) {
                if (choice == 0) {
                    switch (this.mode) {
                        case 0: {
                            String text = this.readRangeText();
                            SendMessageScreen.instance = new SendMessageScreen(text, true, this);
                            MainCanvas.instance.setScreen(SendMessageScreen.instance);
                            break;
                        }
                        case 1: {
                            String text = this.readRangeText();
                            SendMessageScreen.instance = new SendMessageScreen(text, false, this);
                            MainCanvas.instance.setScreen(SendMessageScreen.instance);
                            break;
                        }
                        case 2:
                            EmailComposer.current = new EmailComposer(this);
                            MainCanvas.instance.setScreen(EmailComposer.current);
                    }
                } else {
                    String text = this.readRangeText();
                    TextEditor.ComposeScreen.instance = new TextEditor.ComposeScreen(text, this.mode == 0, this, "");
                    MainCanvas.instance.setScreen(TextEditor.ComposeScreen.instance);
                }
            }

        }

        /**
         * Status changes are ignored.
         */
        public final void onStatus(int index, boolean value) {
        }
    }
}
