/*
 * Holds a value clamped at 0, a maximum and a line step, but draws nothing and handles no keys.
 * The constructor and reinit set the same defaults: enabled 1, maximum 10 and step 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Slider extends Widget {
    public int maxValue = 0;
    public int value = 0;
    public int enabled = 0;
    public int lineStep;

    /**
     * Only the lower bound is enforced; e.g. 15 with maxValue 10 stays 15, and -3 becomes 0.
     */
    public final void setValue(int newValue) {
        this.value = newValue;
        if (this.value < 0) {
            this.value = 0;
        }

    }

    public final void setMaximum(int maximum) {
        this.maxValue = maximum;
    }

    public Slider(int x, int y, int w, int h, int initialValue, BaseScreen screen) {
        super(screen);
        this.enabled = 1;
        this.value = initialValue;
        if (this.value < 0) {
            this.value = 0;
        }

        this.maxValue = 10;
        this.lineStep = 8;
        this.setValue(this.value);
    }

    /**
     * Applies the constructor's defaults to an existing slider without the super call that
     * registers it with a screen.
     */
    public final void reinit(int x, int y, int w, int h, int initialValue, BaseScreen screen) {
        this.enabled = 1;
        this.value = initialValue;
        if (this.value < 0) {
            this.value = 0;
        }

        this.maxValue = 10;
        this.lineStep = 8;
        this.setValue(this.value);
    }

    public final boolean paintContent(Graphics g) {
        return false;
    }
}
