package unnamed;

/**
 * Click/press callback for a soft-key button.
 */
public interface SoftKeyListener {
    /**
     * index is the align position of the SoftKey that matched.
     */
    void onSelect(int index);
}
