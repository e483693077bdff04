/*
 * A screen that shows a TextViewer over a filled background and sends keys and option choices to
 * it. The constructor creates an OptionPanel and a SimpleOptionMenu bound to this screen without
 * keeping them, then sets the viewer's mode and minimum index before preparing it. Soft key -6
 * stops audio and returns to a new intro menu. Choosing item 2 with action 1 opens an email
 * composer tagged with the viewer's mode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends BaseScreen implements ScreenTag, StatusListener, ChoiceListener, ItemListener {
    public static MenuScreen current;
    public TextViewer content;

    public MenuScreen(int section, int item, int minIndex, String textPath, String indexPath) {
        // Sections count from 1, so zero or negative values become 1.
        if (section <= 0) {
            section = 1;
        }

        new OptionPanel(this, this);
        this.initWidgets();
        // The viewer leaves a 1-pixel margin on every side.
        this.content = new TextViewer(1, 1, this.getWidth() - 2, this.getHeight() - 2, textPath, indexPath, this);
        this.content.setMode(section, item);
        this.setLeftLabel("بازگشت");
        this.content.minIndex = minIndex;
        // prepare runs only after setMode and minIndex have been applied.
        this.content.prepare();

    }

    private void initWidgets() {
        new SimpleOptionMenu(null, this.getWidth(), this.getHeight(), this, 0, this);
    }

    public final void paint(Graphics g) {
        ScreenPainter.setHighlightColor(g);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        this.content.drawBackground(g);
        super.paint(g);
    }

    public final boolean handleKey(int keyCode) {
        if (keyCode == KEY_NUM7) {
            this.content.checkData();
            repaintScreen();
            return true;
        } else if (keyCode == KEY_NUM0) {
            // 0 and * are swallowed so the base handler never sees them.
            return true;
        } else if (keyCode == KEY_STAR) {
            return true;
        } else if (keyCode == KEY_POUND) {
            this.content.canSelectNext();
            return true;
        } else if (keyCode == -6) {
            // Audio stops before a fresh IntroScreen replaces this one; the key then still reaches
            // the base handler.
            this.content.audioPlayer.stopPlayback();
            MainCanvas.instance.setScreen(new IntroScreen());
        }

        return super.handleKey(keyCode);
    }

    public final void onSelect(int keyCode) {
        keyPressed(keyCode);
    }

    public final void hideNotify() {
        if (this.content != null) {
            this.content.invalidate();
        }

        // Dropping the loader's main glyph image when hidden lets it be reloaded later.
        AppUtil.getResourceLoader().mainImage = null;
    }

    public final void onStatus(int id, boolean accepted) {
        if (id == 0) {
            return;
        }
    }

    public final void onChoice(int item, int action) {
        if (this.content != null) {
            this.content.invalidate();
        }

        // Action 0 only invalidates the viewer. Action 1 also stops audio, and for item 2 it opens
        // the composer with codes 0, the viewer's mode, 1 and 0.
        if (action == 0) {
            return;
        } else if (action == 1) {
            this.content.audioPlayer.stopPlayback();
            if (item == 2) {
                EmailComposer.current = new EmailComposer(this);
                EmailComposer.current.codeA = 0;
                EmailComposer.current.codeB = this.content.mode;
                EmailComposer.current.codeC = 1;
                EmailComposer.current.codeD = 0;
                MainCanvas.instance.setScreen(EmailComposer.current);
                return;
            }
        }
    }

    public final void onAction(int id) {
    }
}
