/*
 * A ContentsView subclass that only forwards its constructor arguments and adds nothing.
 */
package unnamed;

public final class ListScreen extends ContentsView {
    public ListScreen(String indexPath, String textPath, int firstRootChild, int lastRootChild, BaseScreen screen) {
        super(indexPath, textPath, firstRootChild, lastRootChild, screen);
    }
}
