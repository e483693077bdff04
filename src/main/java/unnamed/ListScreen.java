package unnamed;

public final class ListScreen extends ContentsView {
    /**
     * Adds nothing to ContentsView; every argument is passed through unchanged.
     */
    public ListScreen(String textPath, String indexPath, int start, int count, BaseScreen screen) {
        super(textPath, indexPath, start, count, screen);
    }
}
