package unnamed;

/**
 * Marker type for the owner of a {@link NumberKeyboard}.
 */
public interface NumberKeyboardHost {
}
