package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paged view of source. onAction codes follow the order of the four-entry menu list, and onChoice
 * codes follow the send menu list.
 */
public final class BookPageScreen extends BaseScreen implements ItemListener, ChoiceListener
{
	public static BookPageScreen current = null;
	public PagedView pageList = null;
	public ChunkedReader source;
	public int pageNumber;
	public int selectedIndex2;
	public int sourceIndex = 0;
	public int limit = 0;
	public int offset = 0;
	public SimpleOptionMenu sendMenu = null;

	/**
	 * a becomes sourceIndex and selects the step sizes and image path. o is stored as limit, l as
	 * offset. b and c go to the renderer.
	 */
	public BookPageScreen(ChunkedReader file, int b, int c, int a, int o, int l) {
		sourceIndex = a;
		limit = o;
		offset = l;
		// PageCountScreen returns to the screen held here.
		current = this;
		this.source = file;
		this.pageNumber = b;
		this.selectedIndex2 = c;
		pageList = new PagedView(this, 5, 3, getWidth() - 10, getHeight() - 20);
		pageList.pageBreaks = ImageUtil.stepSizes(a);
		pageList.resourcePath = ImageUtil.imagePath(a);
		pageList.setRenderer(file, b, c);
		setLeftLabel("بازگشت");
		setRightLabel("امکانات");
		String[] list = new String[] { "انتقال به صفحه", "نمایش افقی", "ارسال", "خروج" };
		new ScrollMenu(list, (String[][]) null, -7, this, this);
		String[] list2 = new String[] { "ارسال SMS", "ارسال MMS", "ارسال Email" };
		sendMenu = new SimpleOptionMenu(list2, getWidth(), getHeight(), this, 0, this);
	}

	public final void onSelect(int option) {
		if (option == 0) {
			MainCanvas.instance.setScreen(ContentsView.BookScreen.instance);
			return;
		}
		super.onSelect(option);
	}

	public final void onChoice(int choice, int type) {
		// Choices 0 and 1 both open PageRangeForm, and the choice is passed on to tell them apart.
		if (choice == 0 || choice == 1) {
			FieldList.PageRangeForm.instance = new FieldList.PageRangeForm(choice, pageList);
			MainCanvas.instance.setScreen(FieldList.PageRangeForm.instance);
		}
		if (choice == 2) {
			EmailComposer.current = new EmailComposer(this);
			// The fields cross over: codeB takes sourceIndex and codeA takes limit.
			EmailComposer.current.codeB = sourceIndex;
			EmailComposer.current.codeA = limit;
			EmailComposer.current.codeC = offset;
			EmailComposer.current.codeD = 0;
			MainCanvas.instance.setScreen(EmailComposer.current);
		}
	}

	public final void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		ScreenPainter.clearScreen(g);
		super.paint(g);
	}

	public final void onAction(int code) {
		if (code == 0) {
			PageCountScreen.current = new PageCountScreen(pageList);
			MainCanvas.instance.setScreen(PageCountScreen.current);
			return;
		}
		if (code==3) {
			AppUtil.exitApp();return;
		}
		if (code==2) {
			sendMenu.markDirty();
			return;
		}
		if (code == 1) {
			LandscapeScreen.current = new LandscapeScreen(source, pageNumber, selectedIndex2, pageList.pageBreaks, pageList.resourcePath);
			MainCanvas.instance.setScreen(LandscapeScreen.current);
		}
	}
}
