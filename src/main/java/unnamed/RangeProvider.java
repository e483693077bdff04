package unnamed;

/**
 * Supplies an optional two-element range for a key position, or {@code null} when none applies.
 */
public interface RangeProvider {
    /**
     * In the shown keyboards, keyIndex arrives as column x and layer as row y.
     */
    int[] getRange(int keyIndex, int layer);
}
