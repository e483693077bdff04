/*
 * The constructor or setItems measures each row with the default font and centres a box, itemWidth
 * wide and 20 px per row, inside the width and height given at construction. onKey routes keys to
 * moveUp, moveDown, confirm and hide. confirm hands the cursor and mode to the ChoiceListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup list of text rows, each 20 px high. While shown, the menu paints and consumes every key,
 * and confirm or cancel hides it.
 */
public class OptionMenu extends Widget {

    public ChoiceListener listener;
    /**
     * Passed to the listener's onChoice as the second argument.
     */
    public int mode = 0;
    public int cursor = 0;
    public int itemWidth = 0;
    public int totalHeight = 0;
    /**
     * left and top give the row area's top-left corner, derived from width, height, itemWidth and
     * totalHeight.
     */
    public int left;
    public int top;
    public int width;
    public int height;
    private String[] items;
    private boolean shown = false;

    public final void show() {
        shown = true;
        repaint();
    }

    /**
     * Replaces the items and opens the menu. The cursor stays where it was, or moves to the last
     * item of a shorter list. itemWidth only grows and is never reset, so a shorter list keeps the
     * earlier width. For example, 2 items give totalHeight 40; with height 200, top is 80.
     */
    public final void setItems(String[] menuItems, int mode) {
        this.mode = mode;
        shown = true;
        items = menuItems;
        // An empty list leaves the cursor at -1.
        if (cursor >= items.length) {
            cursor = items.length - 1;
        }
        for (int i = 0, n = items.length; i < n; i++) {
            byte[] text = AppUtil.getDefaultFont().encodeText(items[i]);
            int textWidth = AppUtil.getDefaultFont().measureWidth(text, text.length);
            if (textWidth > itemWidth) {
                itemWidth = textWidth;
            }
        }
        totalHeight = items.length * 20;
        if (itemWidth > width) {
            itemWidth = width;
        }
        // itemWidth 80 in a width of 240 gives left 80.
        left = (width - itemWidth) / 2;
        top = (height - totalHeight) / 2;
        repaint();
    }

    /**
     * Returns true only when the menu was open and is now hidden.
     */
    public final boolean hide() {
        if (!shown) {
            return false;
        }
        shown = false;
        return true;
    }

    public OptionMenu(String[] texts, int menuWidth,
            int menuHeight, ChoiceListener listener,
            int mode, BaseScreen parent) {
        super(parent);
        this.mode = mode;
        items = texts;
        width = menuWidth;
        height = menuHeight;
        this.listener = listener;
        // With no texts, itemWidth, totalHeight, left and top stay 0 until setItems fills them.
        if (texts == null) {
            return;
        }

        for (int i = 0, n = items.length; i < n; i++) {
            byte[] text = AppUtil.getDefaultFont().encodeText(items[i]);
            int textWidth = AppUtil.getDefaultFont().measureWidth(text, text.length);
            if (textWidth > itemWidth) {
                itemWidth = textWidth;
            }
        }
        totalHeight = items.length * 20;
        if (itemWidth > width) {
            itemWidth = width;
        }
        left = (width - itemWidth) / 2;
        top = (height - totalHeight) / 2;
    }

    public final boolean paintContent(Graphics graphics) {
        if (!shown) {
            return false;
        }
        // The panel and its border start 5 px up and left of left/top; the shadow ends 10 px past.
        graphics.setClip(this.left - 5, this.top - 5, this.itemWidth + 15, this.totalHeight + 15);
        graphics.clipRect(this.left - 5, this.top - 5, this.itemWidth + 15, this.totalHeight + 15);
        AppUtil.setPaletteColor(graphics, 1);
        // Drawn first and 5 px down and right of the panel, this fill remains visible as a shadow
        // edge once the panel is painted over it.
        graphics.fillRoundRect(this.left, this.top, this.itemWidth + 10, this.totalHeight + 10, 5, 5);
        AppUtil.setPaletteColor(graphics, 2);
        graphics.fillRoundRect(this.left - 5, this.top - 5, this.itemWidth + 10, this.totalHeight + 10, 5, 5);
        AppUtil.setPaletteColor(graphics, 3);
        graphics.drawRoundRect(this.left - 5, this.top - 5, this.itemWidth + 10, this.totalHeight + 10, 5, 5);
        AppUtil.setPaletteColor(graphics, 2);
        graphics.fillRect(this.left - 1, this.top - 1, this.itemWidth + 2, this.totalHeight + 2);
        // The highlight moves 20 px per item, so cursor 2 is drawn at top + 40.
        int yPos = this.top + this.cursor * 20;
        AppUtil.setPaletteColor(graphics, 4);
        graphics.fillRoundRect(this.left, yPos, this.itemWidth, 20, 3, 3);
        AppUtil.setPaletteColor(graphics, 5);
        graphics.drawRoundRect(this.left, yPos, this.itemWidth, 20, 3, 3);
        AppUtil.getDefaultFont().setGraphics(graphics);
        for (int i = 0; i < this.items.length; i++) {
            // Each label spans itemWidth at top + 20 * i, in line with the highlight row.
            AppUtil.getDefaultFont().drawTextAligned(graphics, this.items[i], this.left, this.top + 20 * i, this.itemWidth);
        }
        // Returns true while shown and false when nothing was painted.
        return true;
    }

    public final boolean confirm() {
        if (!shown) {
            return false;
        }
        // The listener runs before the menu hides. A listener that calls setItems therefore still
        // ends with the menu closed.
        this.listener.onChoice(this.cursor, this.mode);
        this.shown = false;
        return true;
    }

    public final boolean moveDown() {
        if (!shown) {
            return false;
        }
        // Wraps around: with two items, down from 1 goes to 0, and up from 0 goes to 1.
        this.cursor++;
        if (this.cursor >= this.items.length) {
            this.cursor = 0;
        }
        return true;
    }

    public final boolean moveUp() {
        if (!shown) {
            return false;
        }
        this.cursor--;
        if (this.cursor <= -1) {
            this.cursor = this.items.length - 1;
        }
        return true;
    }

    /**
     * Returns false only while hidden, which lets EmailComposer pass the key on to its fields.
     */
    public final boolean onKey(int keyCode) {
        if (!shown) {
            return false;
        }
        if (keyCode == -2) {
            moveDown();
            return true;
        }
        if (keyCode == -1) {
            moveUp();
            return true;
        }
        if (keyCode == -5) {
            confirm();
            return true;
        }
        if (keyCode == -7 || keyCode == -6) {
            hide();
            return true;
        }
        // Any other key is also consumed while the menu is open, so nothing behind it reacts.
        return true;
    }
}
