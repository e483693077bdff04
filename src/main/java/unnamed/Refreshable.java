/*
 * Declares refresh(). EmailComposer implements it with an empty body.
 */
package unnamed;

public interface Refreshable {

    void refresh();
}
