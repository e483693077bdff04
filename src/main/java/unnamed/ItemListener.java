/*
 * ScrollMenu calls onAction with the index of the selected top-level row.
 */
package unnamed;

public interface ItemListener {
    void onAction(int index);
}
