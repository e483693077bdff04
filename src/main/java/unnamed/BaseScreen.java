package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas holding focusable widgets. selectedIndex is the focused item, and focus is shown through
 * its visible flag.
 */
public class BaseScreen extends Canvas implements SoftKeyListener
{
	public SoftKey rightCommand;
	// subitems
	public Vector items = new Vector();
	private int selectedIndex = 0;
	public boolean active = false;

	/**
	 * Focuses the first active item. If none is active, selectedIndex stays 0 and nothing is shown
	 * as focused.
	 */
	public final void activate() {
		active = true;
		selectedIndex = 0;
		for (int i = 0; i < items.size(); ++i) {
			if (((Widget) items.elementAt(i)).active) {
				((Widget) items.elementAt(i)).visible = true;
				selectedIndex = i;
				return;
			}
		}
	}

	public BaseScreen() {
		setFullScreenMode(true);
	}

	// soft key positions: 0 left, 1 middle, 2 right
	public final void setLeftLabel(String msg) {
		new SoftKey(this, 0, msg, this);
	}

	public final void setRightLabel(String msg) {
		rightCommand = new SoftKey(this, 2, msg, this);
	}

	public final void setMiddleLabel(String msg) {
		new SoftKey(this, 1, msg, this);
	}

	public void onSelect(int command) {
	}

	public final void fillBackground(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Items paint in insertion order. Any item returning true asks for another repaint, which
	 * keeps animations running.
	 */
	public void paint(Graphics g) {
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			Widget item = (Widget) items.elementAt(i);
			boolean shouldRepaint = item.paintContent(g);
			if (shouldRepaint) {
				repaintScreen();
			}
		}
	}

	public final void addItem(Widget item) {
		items.addElement(item);
	}

	public boolean handleKey(int keyCode) {
		// Key -2 moves focus forward and -1 moves it back, both wrapping around. At least one item
		// must be active, or the search loops forever.
		if (active && keyCode == -2) {
			((Widget) items.elementAt(selectedIndex)).visible = false;
			selectedIndex++;
			if (selectedIndex == items.size()) {
				selectedIndex = 0;
			}
			while (!((Widget) items.elementAt(selectedIndex)).active) {
				selectedIndex++;
				if (selectedIndex == items.size()) {
					selectedIndex = 0;
				}
			}
			((Widget) items.elementAt(selectedIndex)).visible = true;
			Widget focusedItem = (Widget) items.elementAt(selectedIndex);
			onItemFocus(focusedItem);
			return true;
		}
		if (active && keyCode == -1) {
			((Widget) items.elementAt(selectedIndex)).visible = false;
			selectedIndex--;
			if (selectedIndex == -1) {
				selectedIndex = items.size() - 1;
			}
			while (!((Widget) items.elementAt(selectedIndex)).active) {
				selectedIndex--;
				if (selectedIndex == -1) {
					selectedIndex = items.size() - 1;
				}
			}
			((Widget) items.elementAt(selectedIndex)).visible = true;
			Widget focusedItem = (Widget) items.elementAt(selectedIndex);
			onItemFocus(focusedItem);
			return true;
		}
		// The focused item gets the key first, then every item from the last added down.
		// Later-added items therefore win over earlier ones.
		Widget selectedItem;
		if (active) {
			selectedItem = (Widget) items.elementAt(selectedIndex);
			boolean handled = selectedItem.onKey(keyCode);
			if (handled) {
				return true;
			}
		}
		int size = items.size();
		for (int i = size - 1; i >= 0; --i) {
			Widget item = (Widget) items.elementAt(i);
			boolean handled = item.onKey(keyCode);
			if (handled) {
				return true;
			}
		}
		return false;
	}

	public static void repaintScreen() {
		MainCanvas.repaintScreen();
	}

	public void onItemFocus(Widget focusedItem) {
	}

	public void onDismiss() {
	}

	/**
	 * Sizes come from MainCanvas.instance, not from this canvas.
	 */
	public int getWidth() {
		return MainCanvas.instance.getWidth();
	}

	public int getHeight() {
		return MainCanvas.instance.getHeight();
	}
}
