package unnamed;

/**
 * Letter on-screen keyboard backed by the F.SCI key images.
 */
public final class LetterKeyboard extends AnimatedSprite implements RangeProvider, Selectable {

    static {
        byte[][] ki = {
            {18, 16, 20, -8},
            {17, 15, 19, -8},
            {5, 32, 14, 50},
            {24, 2, 13, 50},
            {23, 27, 12, 50},
            {22, 1, 11, 50},
            {21, 4, 10, 33},
            {31, 29, 45, 43},
            {9, 28, 30, 38},
            {8, 25, 3, 41},
            {6, 7, 26, 34}
        };
    }

    public LetterKeyboard(LetterKeyboardHost letterKeyboardScreen, BaseScreen baseScreen) {
        super("/KeyBoards/F.SCI", "/KeyBoards/FM.SCI", 11, 4, null, baseScreen);
        setGeometry(31, 34, 231, 92);
        spanProvider = this;
    }

    public final int[] getRange(int x, int y) {

        int[] firstRange = {0, 2};
        int[] secondRange = {2, 6};
        // Only row 3 reports spans. Columns 0 and 1 get {0, 2}, columns 2 to 5 get {2, 6}, and
        // every other position gets null.
        return (y != 3 ? null : x < 2 ? firstRange : x < 6 ? secondRange : null);

    }

}
