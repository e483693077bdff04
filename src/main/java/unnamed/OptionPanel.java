/*
 * A text panel with a single confirm soft key that reports the user's answer to a StatusListener.
 * showText or showPrompt measures the text to size the panel, stores the encoded bytes and the
 * caller's choice id, then opens the frame. drawPanel lays out those bytes inside the frame and
 * draws the button. While the panel's state is nonzero, keys -5 and -7 report the choice as
 * accepted and key -6 as declined, and the panel then closes unless the listener already did.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionPanel extends ImageFrame implements ScreenTag, SoftKeyListener {
    public SoftKey button = null;
    public StatusListener listener;
    public byte[] textBytes;
    public int choice;

    public OptionPanel(StatusListener listener, BaseScreen screen) {
        super(screen);
        this.listener = listener;
        this.button = new SoftKey(null, 1, "تایید", this);
    }

    public final void drawPanel(Graphics g, int x, int y) {
        super.drawPanel(g, x, y);
        AppUtil.getDefaultFont().setGraphics(g);
        // Text starts 5 pixels in from the panel's left edge and 15 down, and bottomLimit keeps it
        // above the panel bottom.
        AppUtil.getDefaultFont().setPosition(this.panelX + 5, this.panelX + this.panelWidth - 10, this.panelY + 15);
        AppUtil.getDefaultFont().bottomLimit = this.panelY + this.panelHeight;
        AppUtil.getDefaultFont().measureByteRange(this.textBytes, 0, this.textBytes.length);
        this.drawButton(g);
    }

    private void drawButton(Graphics g) {
        this.button.setBounds(this.panelX, this.panelY, this.panelWidth, this.panelHeight);
        this.button.paintContent(g);
    }

    private int measureText(String text) {
        AppUtil.getDefaultFont().setPosition(0, this.panelWidth - 10, 0);
        // Measures against bottomLimit 1000 instead of the panel bottom used in drawPanel, so the full
        // text height is counted.
        AppUtil.getDefaultFont().bottomLimit = 1000;
        // The measured text height plus a fixed 65 pixels becomes the panel height; e.g. 40 pixels
        // of text gives 105.
        return AppUtil.getDefaultFont().layoutBytesAt(AppUtil.getDefaultFont().encodeText(text), true, 0) + 65;
    }

    public final void showText(String text, int choice) {
        // panelHeight must be set before open so the frame is sized to the text.
        this.panelHeight = this.measureText(text);
        this.choice = choice;
        this.textBytes = AppUtil.getDefaultFont().encodeText(text);
        this.open();
    }

    public final void showPrompt(String text, int choice) {
        // Does exactly what showText does.
        this.panelHeight = this.measureText(text);
        this.choice = choice;
        this.textBytes = AppUtil.getDefaultFont().encodeText(text);
        this.open();
    }

    public final boolean onKey(int keyCode) {
        // In state 0 the key is not consumed; otherwise every key returns true, handled or not.
        if (this.state == 0) {
            return false;
        } else if (keyCode == -5) {
            // The listener runs before close and may close the panel itself, so state is checked
            // again before closing.
            this.listener.onStatus(this.choice, true);
            if (this.state == 0) {
                return true;
            }

            this.close();
        } else if (keyCode == -7) {
            this.listener.onStatus(this.choice, true);
            if (this.state == 0) {
                return true;
            }

            this.close();
        } else if (keyCode == -6) {
            // -6 is the only key that reports false.
            this.listener.onStatus(this.choice, false);
            if (this.state == 0) {
                return true;
            }

            this.close();
        }

        return true;
    }

    public final void onSelect(int keyCode) {
    }

    public final void release() {
        releaseImage();
        this.listener = null;
        this.textBytes = null;
    }
}
