package unnamed;

/**
 * Marker type for the owner of a {@link LetterKeyboard}.
 */
public interface LetterKeyboardHost {
}
