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
	public int startOffset;
	public int endOffset;
	public int sourceIndex = 0;
	public int pageIndex = 0;
	public int bookId = 0;
	public SimpleOptionMenu sendMenu = null;

	/**
	 * sourceIndex selects the page breaks and image path. startOffset and endOffset go to the
	 * renderer.
	 */
	public BookPageScreen(ChunkedReader file, int startOffset, int endOffset, int sourceIndex, int pageIndex, int bookId) {
		this.sourceIndex = sourceIndex;
		this.pageIndex = pageIndex;
		this.bookId = bookId;
		// PageCountScreen returns to the screen held here.
		current = this;
		this.source = file;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		pageList = new PagedView(this, 5, 3, getWidth() - 10, getHeight() - 20);
		pageList.pageBreaks = ImageUtil.pageBreaks(sourceIndex);
		pageList.resourcePath = ImageUtil.imagePath(sourceIndex);
		pageList.setRenderer(file, startOffset, endOffset);
		setLeftLabel("بازگشت");
		setRightLabel("امکانات");
		String[] options = new String[] { "انتقال به صفحه", "نمایش افقی", "ارسال", "خروج" };
		new ScrollMenu(options, null, -7, this, this);
		String[] sendOptions = new String[] { "ارسال SMS", "ارسال MMS", "ارسال Email" };
		sendMenu = new SimpleOptionMenu(sendOptions, getWidth(), getHeight(), this, 0, this);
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
			// The fields cross over: codeB takes sourceIndex and codeA takes pageIndex.
			EmailComposer.current.codeB = sourceIndex;
			EmailComposer.current.codeA = pageIndex;
			EmailComposer.current.codeC = bookId;
			EmailComposer.current.codeD = 0;
			MainCanvas.instance.setScreen(EmailComposer.current);
		}
	}

	public final void paint(Graphics g) {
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
			sendMenu.show();
			return;
		}
		if (code == 1) {
			LandscapeScreen.current = new LandscapeScreen(source, startOffset, endOffset, pageList.pageBreaks, pageList.resourcePath);
			MainCanvas.instance.setScreen(LandscapeScreen.current);
		}
	}
}
