package unnamed;

public final class KeyboardPad extends AnimatedSprite implements RangeProvider, Selectable {

    public KeyboardPad(KeyboardAction action, BaseScreen screen) {
        super("/KeyBoards/EL.SCI", "/KeyBoards/ELM.SCI", 11, 4, null, screen);
        // These sizes replace the sprite image's own width and height used for the cell grid.
        this.setGeometry(23, 25, 242, 96);
        this.spanProvider = this;
    }

    // Columns a wide key spans in its row, as {start, end}; a single-cell key gets null.
    public final int[] getRange(int col, int row) {
        if (row == 2 && col >= 8) {
            // The end column is exclusive: {8, 11} marks columns 8, 9 and 10 as one key.
            return new int[]{8, 11};
        }

        if (row == 3) {
            if (col <= 7) {
                // Columns 0 to 7 of the last row form one key eight cells wide.
                return new int[]{0, 8};
            }
            return new int[]{8, 11};
        }

        return null;
    }
}
