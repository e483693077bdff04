package unnamed;

/**
 * Marker interface implemented by the on-screen keyboards.
 */
public interface Selectable {
}
