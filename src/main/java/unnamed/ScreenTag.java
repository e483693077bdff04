/*
 * Marker interface with no methods. EmailComposer implements it, and ImageItem takes one.
 */
package unnamed;

public interface ScreenTag {
}
