package unnamed;

/**
 * Marker type for the owner of a {@link KeyboardPad}.
 */
public interface KeyboardAction {
}
