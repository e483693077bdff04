package unnamed;

/**
 * Adds nothing of its own; every argument goes straight to Slider.
 */
public final class ListItem extends Slider
{
	public ListItem(int left, int top, int width, int height, int initialValue, BaseScreen parent) {
		super(left, top, width, height, initialValue, parent);
	}
}
