/*
 * Builds a sprite from the number key images with offset 12,5 and frame 240 by 62, serving as its
 * own span provider; getRange gives {0,2} only for x below 2 with y 1, otherwise null.
 */
package unnamed;

/**
 * Numeric on-screen keyboard backed by the N.SCI key images.
 */
public final class NumberKeyboard extends AnimatedSprite implements RangeProvider, Selectable {

    public NumberKeyboard(NumberKeyboardHost host, BaseScreen screen) {
        super("/KeyBoards/N.SCI", "/KeyBoards/NM.SCI", 10, 2, null, screen);
        offsetX = 12;
        frameWidth = 240;
        offsetY = 5;
        frameHeight = 62;
        spanProvider = this;
    }

    public final int[] getRange(int x, int y) {
        int[] range = {0, 2};
        return (x < 2 && y == 1) ? range : null;
    }

}
