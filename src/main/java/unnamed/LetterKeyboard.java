/*
 * Builds a sprite from the letter key images at 31,34, 231 by 92, serving as its own span
 * provider; getRange answers only for y 3: x below 2 gives {0,2}, x 2 to 5 gives {2,6}, otherwise
 * null.
 */
package unnamed;

/**
 * Letter on-screen keyboard backed by the F.SCI key images.
 */
public final class LetterKeyboard extends AnimatedSprite implements RangeProvider, Selectable {

    public LetterKeyboard(LetterKeyboardHost host, BaseScreen screen) {
        super("/KeyBoards/F.SCI", "/KeyBoards/FM.SCI", 11, 4, null, screen);
        setGeometry(31, 34, 231, 92);
        spanProvider = this;
    }

    public final int[] getRange(int x, int y) {

        int[] firstRange = {0, 2};
        int[] secondRange = {2, 6};
        return (y != 3 ? null : x < 2 ? firstRange : x < 6 ? secondRange : null);

    }

}
