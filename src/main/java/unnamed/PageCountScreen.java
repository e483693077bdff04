package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the page count of a PagedView and takes a page number.
 */
public final class PageCountScreen extends BaseScreen implements StatusListener
{
	public static PageCountScreen current;
	public NumericField pageField = null;
	public PagedView view = null;
	public OptionPanel messageBox;

	public PageCountScreen(PagedView view) {
		this.view = view;
		pageField = new NumericField(getWidth() / 8, 30, 6 * getWidth() / 8, 25, this);
		setMiddleLabel("تایید");
		setLeftLabel("بازگشت");
		setRightLabel("پاک");
		messageBox = new OptionPanel(this, this);
	}

	public final void onStatus(int code, boolean state) {
	}

	public final void paint(Graphics g) {
		fillBackground(g);
		ArabicTextRenderer defaultFont = AppUtil.getDefaultFont();
		defaultFont.setGraphics(g);
		defaultFont.setPosition(0, 3 * getWidth() / 4 + getWidth() / 8 - 5, 25);
		defaultFont.bottomLimit = 80;
		try {
			// Exceptions from getPageCount are swallowed so the items below still paint.
			defaultFont.drawTextAligned(g, "تعداد صفحات این متن " + view.getPageCount() + " صفحه است", 0, getHeight() / 2, getWidth());
		} catch (Exception e) {
		}
		super.paint(g);
	}

	public final void onSelect(int selected) {
		if (selected == 0) {
			MainCanvas.instance.setScreen(BookPageScreen.current);
			return;
		}
		if (selected == 1) {
			int number = this.pageField.getNumber();
			// A valid page moves the text to that page's first row and returns to
			// BookPageScreen.current. An invalid one shows the maximum page count instead.
			if (view.isValidPage(number)) {
				view.scrollPos = (number - 1) * view.rowsPerPage;
				view.needsRedraw = true;
				MainCanvas.instance.setScreen(BookPageScreen.current);
			} else {
				messageBox.showPrompt("حداکثر تعداد صفحات این متن  :" + view.getPageCount() + " صفحه است", 0);
				this.repaintScreen();
			}
			return;
		}
	}

	/**
	 * Hiding leaves messageBox null, so BookPageScreen creates a new instance each time.
	 */
	public final void hideNotify() {
		release();
	}

	private void release() {
		current = null;
		messageBox.releaseImage();
		messageBox = null;
	}

}
