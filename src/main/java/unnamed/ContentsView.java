/*
 * Shows a right-aligned table of contents made of two trees. The first is a book tree built from
 * getPageInfo spans. The second is a main tree read from 7-byte index records, with titles in a
 * separate text file. Expansion flags for both trees live in packed bit sets. render walks the
 * expanded nodes in order and numbers each row. It draws rows from startPage onward into an
 * offscreen image and records where the highlighted row (pageNumber) lies. Keys move pageNumber or
 * toggle the highlighted node, and computePageCount then recounts the rows. The nested BookScreen
 * owns the view, supplies spans and icons, and opens the chosen entry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ContentsView extends Widget
{
  // Expansion flags are packed 31 to an int; the ints are kept in lazily allocated rows of 500.
  public int[][] visitedBits = new int[100][];
  /**
   * Holds flags for book-tree nodes drawn by drawNode, and for renderChildren when alt is true;
   * visitedBits holds the main tree's flags.
   */
  public int[][] selectedBits = new int[100][];

  /**
   * Used for icons and callbacks, and book supplies spans; both stay null unless assigned from
   * outside, and every use checks for null first.
   */
  public BookScreen bookScreen;
  public ChunkedReader textStream;
  public ChunkedReader indexStream;
  public ChunkedReader altTextStream = null;
  public ChunkedReader altIndexStream = null;
  /**
   * Set when the highlighted row was found in the book tree during the last layoutTree; toggleNode
   * uses it to pick which flag set to flip.
   */
  public boolean hasCurrent = false;
  public boolean currentLeaf = false;
  public int lastPageCount = 0;
  /**
   * Number of rows that fit, each row counted as lineHeight + 6 pixels tall.
   */
  public int linesPerPage;
  /**
   * Node index of the highlighted row in whichever tree holds it.
   */
  public int currentPage = 1;
  /**
   * Row number of the first row drawn; rows numbered below it are counted but not drawn.
   */
  public int startPage = 0;
  /**
   * 1-based row number of the highlighted row, numbered across the book tree and then the main
   * tree.
   */
  public int pageNumber = 1;
  public int displayedCount = 1;
  public int lastRootChild = 48;
  public int firstRootChild = 0;
  public ListItem scrollbar;
  /**
   * Vertical span of the highlighted row in the buffer; BookScreen.paint places its tooltip with
   * these values.
   */
  public int currentTop;
  public int currentBottom;
  /**
   * Total row count from computePageCount, used as the wrap point for navigation and as the
   * scrollbar maximum.
   */
  public int pageCount = 0;
  public boolean altMode = false;
  /**
   * Scratch output of loadNodeInfo; every call overwrites it, so callers read it before loading
   * another node.
   */
  public int[] childRange = new int[3];
  /**
   * Text offsets of the ancestors at each depth during the walk; savedPath is a snapshot taken
   * when the highlighted row is reached.
   */
  public int[] pathIndices = new int[20];
  public int[] savedPath = new int[20];
  public int depth = 0;
  public int selectedId = 0;
  /**
   * Top y of each drawn row, indexed by row number minus startPage.
   */
  public int[] pageStarts = new int[25];
  /**
   * Row number of the highlighted row's parent, 0 when the row sits at the main tree's top level.
   */
  public int pageGroup = 0;
  /**
   * Row number reached by skipping from the highlighted row past its later siblings.
   */
  public int lastIndex = 0;
  public Image icon = null;
  public boolean needsRedraw = false;
  public BookScreen book;
  public int depthCounter = 0;
  public int nodeCounter = 0;

  /**
   * Takes a word number, not a flag number: word 1234 goes to row 2, column 234. A row is
   * allocated on its first write.
   */
  private void setSelectedBit(int index, int value)
  {
    int row    = index / 500;
    int column = index - row * 500;

    if (selectedBits[row] == null)
      selectedBits[row] = new int[500];
    selectedBits[row][column] = value;
  }

  /**
   * Returns 0 for a row never written, so unset flags need no storage.
   */
  private int getSelectedBit(int index)
  {
    int row    = index / 500;
    int column = index - row * 500;

    if (selectedBits[row] == null)
      return 0;
    return selectedBits[row][column];
  }

  /**
   * Uses the same row and column layout as setSelectedBit, but for the main tree's set.
   */
  private void setVisitedBit(int index, int value)
  {
    int row    = index / 500;
    int column = index - row * 500;

    if (visitedBits[row] == null)
      visitedBits[row] = new int[500];
    visitedBits[row][column] = value;
  }

  private int getVisitedBit(int index)
  {
    int row    = index / 500;
    int column = index - row * 500;

    if (visitedBits[row] == null)
      return 0;
    return visitedBits[row][column];
  }

  /**
   * Leaves bookScreen null. setBounds later recomputes linesPerPage and the scrollbar from the new
   * height.
   */
  public ContentsView(String indexPath, String textPath, int firstRootChild, int lastRootChild, BaseScreen owner)
  {
    super(owner);
    init(indexPath, textPath, firstRootChild, lastRootChild, null);
  }

  private void init(String indexPath, String textPath, int firstRootChild, int lastRootChild, BookScreen bookScreen)
  {
    scrollbar = new ListItem(0, 0, 8, height, pageCount, null);
    this.bookScreen = bookScreen;
    this.lastRootChild = lastRootChild;
    this.firstRootChild = firstRootChild;
    textStream = new ChunkedReader();
    textStream.open(textPath);
    indexStream = new ChunkedReader();
    indexStream.open(indexPath);
    linesPerPage = height / (AppUtil.getDefaultFont().lineHeight + 6);
  }

  /**
   * Doubles exponent times. Callers pass bit columns 0 to 30, so the result fits in an int.
   */
  private static int powerOfTwo(int exponent)
  {
    int result = 1;
    int k = 0;

    while (k < exponent)
    {
      result *= 2;
      k++;
    }
    return result;
  }

  /**
   * Returns the complement of value over bits 0 to 30. For 4, every low bit except bit 2 is set,
   * so ANDing with it clears one flag.
   */
  private int invertMask(int value)
  {
    int result = 0;
    int bit = 0;

    while (bit < 31)
    {
      int power = powerOfTwo(bit);

      if ((value & power) == 0)
        result |= power;
      bit++;
    }
    return result;
  }

  /**
   * Flag i lives in word i/31 at bit i%31. Flag 100 is word 3, bit 7, since 3*31 = 93. The method
   * flips that single bit in the set chosen by selected.
   */
  private void toggleFlag(int index, boolean selected)
  {
    int row = index / 31;
    int column = index - row * 31;
    int unused = 0;
    int bits = getVisitedBit(row);

    if (selected)
      bits = getSelectedBit(row);

    int power = powerOfTwo(column);
    int updated;
    if ((bits & power) == 0) updated = bits | power; else updated = bits & invertMask(power);

    if (selected)
      setSelectedBit(row, updated);
    else
      setVisitedBit(row, updated);
  }

  private boolean isSet(int index, boolean selected)
  {
    return testBit(index, selected);
  }

  /**
   * Uses the same word and bit mapping as toggleFlag, and changes nothing.
   */
  private boolean testBit(int index, boolean selected)
  {
    int row = index / 31;
    int column = index - row * 31;
    int unused = 0;
    int bits;

    if (selected)
      bits = getSelectedBit(row);
    else
      bits = getVisitedBit(row);
    int power = powerOfTwo(column);

    if ((bits & power) == power)
      return true;
    return false;
  }

  public final void setBounds(int x, int y, int width, int height)
  {
    anchorX = x;
    anchorY = y;
    this.width = width;
    this.height = height;
    // pageCount is computed before the scrollbar is reinitialised because the scrollbar takes it
    // as its range.
    pageCount = computePageCount();
    scrollbar.reinit(0, 0, 8, this.height, pageCount, null);
    linesPerPage = this.height / (AppUtil.getDefaultFont().lineHeight + 6);
  }

  // The view is drawn into an offscreen buffer that is only redrawn when marked dirty.
  public final boolean paintContent(Graphics graphics)
  {
    // The buffer takes the size the view has at its first paint.
    if (icon == null)
    {
      needsRedraw = true;
      icon = Image.createImage(width, height);
    }

    boolean changed = false;
    if (needsRedraw)
    {
      changed = render(icon.getGraphics());
      // A render that scrolled one row to show the current row renders again on the next paint.
      needsRedraw = changed;
    }

    graphics.drawImage(icon, anchorX, anchorY, Graphics.TOP | Graphics.LEFT);
    return changed;
  }

  public final boolean render(Graphics graphics)
  {
    ScreenPainter.clearScreen(graphics);
    // Clears all per-render state, because drawNode and renderChildren record the highlighted
    // row's position and path as they go.
    for (int i = 0; i < 20; i++) pathIndices[i] = 0;
    currentTop = 0;
    currentBottom = 0;
    displayedCount = 0;
    for (int i = 0; i < 25; i++) pageStarts[i] = 0;

    // Book-tree rows are numbered first, so main-tree row numbers continue from where the book
    // tree stops.
    int top = layoutTree(graphics, 0);
    int result;
    // -100 means the highlighted row was drawn but runs past the bottom. Moving startPage down one
    // row and returning true makes paintContent render again on the next paint, repeating until
    // the row fits.
    if ((result = renderChildren(false, textStream, indexStream, graphics, top, 0, firstRootChild, lastRootChild, 0)) == -100)
    {
      startPage++;
      return true;
    }
    scrollbar.paintContent(graphics);
    return false;
  }

  /**
   * Draws one book-tree node and, when it is expanded, all its descendants, returning the y below
   * the last row. State 0 means no children, 2 collapsed and 1 expanded, and drawItem shows a
   * matching box.
   */
  private int drawNode(Graphics graphics, int top, int nodeIndex, int position, boolean isLast)
  {
    int unused = 0;
    Span span;
    if ((span = book.getPageInfo(nodeIndex)) == null)
      return top;

    int state;
    if (span.start == 0 && span.end == 0) state = 0; else state = 2;
    if (isSet(nodeIndex, true) && state == 2) state = 1;

    displayedCount++;
    // Only the 25 rows from startPage onward keep their y position.
    if (displayedCount - startPage >= 0 && displayedCount - startPage < pageStarts.length)
      pageStarts[displayedCount - startPage] = top;
    // Rows before startPage still advance displayedCount, so row numbers stay stable while
    // scrolling.
    if (startPage <= displayedCount)
      top = drawItem(true, span.source, nodeIndex, displayedCount == pageNumber, top, graphics, state, position, span.offset, isLast);
    if (displayedCount == pageNumber)
    {
      currentLeaf = span.start == 0 && span.end == 0;
      hasCurrent = true;
      currentPage = nodeIndex;
      if (displayedCount - startPage >= 0 && displayedCount - startPage < pageStarts.length)
      {
        currentTop = pageStarts[displayedCount - startPage];
        currentBottom = top;
      }
    }
    // span.start and span.end are the first and last child index, both inclusive.
    if (state == 1 && (span.start != 0 || span.end != 0))
    {
      for (int child = span.start; child <= span.end; child++)
        top = drawNode(graphics, top, child, position + 1, child == span.end);
    }
    return top;
  }

  public final int layoutTree(Graphics graphics, int top)
  {
    if (book == null)
      return top;
    currentLeaf = false;
    hasCurrent = false;
    // Starts at node 0, which appears as a row of its own above its children.
    return drawNode(graphics, top, 0, 0, false);
  }

  // Fills childRange with the text offset and the first and last child of a node.
  private void loadNodeInfo(int index, ChunkedReader reader)
  {
    if (reader == altIndexStream && index == 0)
    {
      childRange[0] = 0;
      childRange[1] = 1;
      childRange[2] = lastPageCount;
      return;
    }
    // The main root's children are firstRootChild through lastRootChild, the same pair render
    // passes as first and last. childRange[0] keeps its previous value.
    if (index == 0)
    {
      childRange[1] = firstRootChild;
      childRange[2] = lastRootChild;
      return;
    }

    // Each record is 7 bytes: a 3-byte text offset followed by two 2-byte child numbers. Entry 3
    // starts at byte 14.
    reader.seek((index - 1) * 7);
    childRange[0] = reader.readInt24();
    childRange[1] = reader.readShort();
    childRange[2] = reader.readShort();
  }

  /**
   * Walks main-tree nodes first to last at one depth, recursing into expanded ones. group is the
   * parent's row number. Returns the y below the last row, -100 when the highlighted row
   * overflows, or 0 if reading fails.
   */
  public final int renderChildren(boolean alt, ChunkedReader textReader, ChunkedReader indexReader, Graphics graphics, int top, int depth, int first, int last, int group)
  {
    try
    {
      if (last == 0 && first == 0)
        return top;

      for (int index = first; index <= last; index++)
      {
        loadNodeInfo(index, indexReader);

        boolean visible;
        int state = 0;
        // A node counts as expandable only when both child numbers are non-zero.
        if (childRange[1] != 0 && childRange[2] != 0)
        {
          state = 2;
          if (isSet(index, alt))
            state = 1;
        }

        // Once y passes the bottom, later nodes are neither counted nor drawn. Total row counts
        // come from computePageCount instead.
        if (top > height)
          return top;

        visible = startPage <= ++displayedCount;
        if (visible)
        {
          pageStarts[displayedCount - startPage] = top;
          top = drawItem(false, textReader, index, pageNumber == displayedCount, top, graphics, state, depth, childRange[0], index == last);
          if (pageNumber == displayedCount)
          {
            pageGroup = group;
            // Adds the number of later siblings to the row number. For index 5 in range 3..9 at
            // row 12, this gives 12 + 4 = 16.
            lastIndex = last - index + displayedCount;
            currentTop = pageStarts[displayedCount - startPage];
            currentBottom = top;
          }
          if (pageNumber == displayedCount)
          {
            currentPage = index;
            altMode = alt;
            this.depth = depth;
            selectedId = childRange[0];
            // Copies the ancestor offsets; collectPages reads slots 0 to depth-1 together with
            // selectedId.
            for (int k = 0; k < depth + 1; k++)
              savedPath[k] = pathIndices[k];
          }
          if (pageNumber == displayedCount && top > height)
            return -100;
        }

        if (isSet(index, alt))
        {
          if (state == 1)
          {
            // This node's offset is stored before recursing so that snapshots taken in its subtree
            // include it.
            pathIndices[depth] = childRange[0];
            // A negative result is the -100 signal, passed straight up so the whole walk stops.
            if ((top = renderChildren(alt, textReader, indexReader, graphics, top, depth + 1, childRange[1], childRange[2], displayedCount)) < 0)
              return top;
          }
        }
      }
      return top;
    }
    catch (Exception ex)
    {
      return 0;
    }
  }

  /**
   * Draws one row and returns its bottom plus 6 pixels of spacing. The highlighted row may wrap up
   * to 50 pixels below the view; other rows are limited to one line.
   */
  private int drawItem(boolean isRoot, ChunkedReader reader, int index, boolean isCurrent, int top, Graphics graphics, int state, int level, int offset, boolean isLast)
  {
    Image image = null;
    if (bookScreen != null)
      image = bookScreen.getIcon(index, state, isRoot);

    AppUtil.getDefaultFont().setPosition(scrollbar.width, width - 8, top);
    AppUtil.getDefaultFont().clipLeft = 0;
    ArabicTextRenderer renderer = AppUtil.getDefaultFont();
    renderer.clipRight = width;
    renderer.clipTop = 0;
    AppUtil.getDefaultFont().clipBottom = height;
    AppUtil.getDefaultFont().setGraphics(graphics);

    // The entry text is a length byte followed by that many bytes.
    reader.seek(offset);
    offset++;
    // Converts the length byte to an end position. At offset 100 with length 5, the text runs from
    // byte 101 and end is 105.
    int end = reader.readUnsignedByte() + (offset - 1);
    // Deeper levels shift left by 10 pixels. With width 200 at level 2, treeX is 169.
    int treeX = width - level * 10 - 11;
    int imageWidth = 0;
    if (image != null)
      imageWidth = image.getWidth();

    int startTop = top;
    if (isCurrent)
    {
      AppUtil.getDefaultFont().setPosition(scrollbar.width, width - 8, top);
      AppUtil.getDefaultFont().bottomLimit = height + 50;
    }
    else
    {
      AppUtil.getDefaultFont().bottomLimit = top + AppUtil.getDefaultFont().lineHeight + 1;
    }

    int next;
    if (isCurrent)
    {
      // For the highlighted row, the first layout result gives the bottom of the rounded box. The
      // second result, added to startTop, gives the row's bottom.
      next = AppUtil.getDefaultFont().layoutStreamFull(reader, true, treeX - imageWidth, top, offset, end, 0, 0, true);
      AppUtil.drawRoundedBox(graphics, scrollbar.width, top, width, next);
    }
    next = startTop + AppUtil.getDefaultFont().layoutStreamFull(reader, false, treeX - imageWidth, top, offset, end, 0, 0, true);
    next += 6;
    graphics.setClip(0, 0, AppUtil.screenWidth, height);
    graphics.setColor(0, 0, 0);

    // Short horizontal stub joining the row to its vertical guide at treeX + 6.
    graphics.drawLine(treeX + 1, top + 10, treeX + 5, top + 10);
    if (image != null)
      graphics.drawImage(image, treeX - imageWidth, top + 10, Graphics.LEFT | Graphics.VCENTER);

    graphics.setColor(50, 50, 50);
    for (int lvl = 0; lvl < level + 1; lvl++)
    {
      // The last sibling's own guide stops at the stub, while the others run the full row height
      // to meet the next row.
      if (isLast && lvl == 0)
        graphics.drawLine(treeX + lvl * 10 + 6, top - 3, treeX + lvl * 10 + 6, top + 10);
      else
        graphics.drawLine(treeX + lvl * 10 + 6, top - 3, treeX + lvl * 10 + 6, top + AppUtil.getDefaultFont().lineHeight + 3);
    }

    graphics.setColor(255, 255, 255);
    int iconY = top + AppUtil.getDefaultFont().lineHeight / 3;
    int iconX = treeX + 2;

    // Expand box: state 1 draws a minus, state 2 a plus.
    if (state != 0)
    {
      graphics.fillRect(iconX, iconY, 8, 8);
      graphics.setColor(0, 0, 0);
      graphics.drawRect(iconX, iconY, 8, 8);
      graphics.drawLine(iconX + 2, iconY + 4, iconX + 6, iconY + 4);
    }
    if (state == 2)
      graphics.drawLine(iconX + 4, iconY + 2, iconX + 4, iconY + 6);

    // Restores the shared font's clip and the full-screen clip, because the same font object is
    // used elsewhere.
    AppUtil.getDefaultFont().resetClip();
    graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
    return next;
  }

  /**
   * Wraps from pageCount back to 1 and puts the highlighted row about a third of the way down.
   * With linesPerPage 12 and pageNumber 10, startPage is 6, clamped to at least 1.
   */
  private void nextPage()
  {
    if (pageNumber == pageCount)
      pageNumber = 1;
    else
      pageNumber++;

    startPage = pageNumber - linesPerPage / 3;
    if (startPage <= 0)
      startPage = 1;
    if (bookScreen != null)
      bookScreen.onVisibility(altMode);
    needsRedraw = true;
    scrollbar.value = pageNumber;
  }

  private void prevPage()
  {
    // Wraps from row 1 to pageCount; the extra -1 below keeps one more row above the highlighted
    // one.
    if (pageNumber == 1) pageNumber = pageCount; else pageNumber--;
    if (startPage >= 0)
    {
      startPage = pageNumber - linesPerPage / 3 - 1;
      if (startPage <= 0)
        startPage = 1;
    }
    if (bookScreen != null)
      bookScreen.onVisibility(altMode);
    needsRedraw = true;
    scrollbar.value = pageNumber;
  }

  /**
   * Flips the highlighted node in the book-tree set when hasCurrent is set, otherwise in the
   * main-tree set, then recounts rows. A book-tree leaf opens through openPage(…, true) and
   * returns before marking the view dirty. A main-tree node with no children opens as a page.
   */
  private void toggleNode()
  {
    toggleFlag(currentPage, hasCurrent);
    pageCount = computePageCount();
    scrollbar.setMaximum(pageCount);

    if (bookScreen != null)
    {
      if (hasCurrent)
      {
        if (currentLeaf)
        {
          bookScreen.openPage(currentPage, true);
          return;
        }
      }
      else
      {
        loadNodeInfo(currentPage, indexStream);
        if (childRange[1] == 0 && childRange[2] == 0)
          bookScreen.openPage(currentPage, false);
      }
    }
    needsRedraw = true;
  }

  /**
   * Handles five key codes and returns false for any other, leaving those to the caller.
   */
  public final boolean onKey(int keyCode)
  {
    if (keyCode == -4)
    {
      // Jumps to the parent's row, or to row 1 for top-level rows. pageGroup is updated only when
      // the highlighted row is in the main tree.
      if (pageGroup == 0) pageNumber = 1; else pageNumber = pageGroup;
      startPage = pageNumber - linesPerPage / 3;
      if (startPage <= 0) startPage = 1;
      if (bookScreen != null) bookScreen.onVisibility(altMode);
      needsRedraw = true;
      scrollbar.value = pageNumber;
      return true;
    }

    if (keyCode == -3)
    {
      // Does nothing when the highlighted node is expanded or no sibling jump was recorded.
      if (isSet(currentPage, altMode))
        return true;
      if (lastIndex == 0)
        return true;
      pageNumber = lastIndex;
      startPage = pageNumber - linesPerPage / 3;
      if (startPage <= 0) startPage = 1;
      if (bookScreen != null) bookScreen.onVisibility(altMode);
      needsRedraw = true;
      scrollbar.value = pageNumber;
      return true;
    }
    else
    {
      if (keyCode == -2)
      {
        nextPage();
        return true;
      }
      if (keyCode == -1)
      {
        prevPage();
        return true;
      }
      if (keyCode == -5)
      {
        toggleNode();
        return true;
      }
      return false;
    }
  }

  /**
   * Reads a length byte and then that many bytes from the given offset.
   */
  private static byte[] readPageBytes(int index, ChunkedReader reader)
  {
    reader.seek(index);
    byte[] bytes = new byte[reader.readUnsignedByte()];
    reader.readBytes(bytes);
    return bytes;
  }

  /**
   * Returns title bytes from the outermost ancestor at slot 0 to the highlighted entry at slot
   * depth. It uses the path saved during the last render that reached the highlighted row.
   */
  public final byte[][] collectPages()
  {
    byte[][] pages = new byte[depth + 1][];
    ChunkedReader stream = textStream;

    if (altMode)
      stream = altTextStream;
    pages[depth] = readPageBytes(selectedId, stream);

    for (int i = 0; i < depth; i++)
      pages[i] = readPageBytes(savedPath[i], stream);
    return pages;
  }

  /**
   * Counts main-tree rows below index, not counting index itself. Each child adds 1 plus its own
   * subtree if expanded, so 3 children with the middle one expanded over 2 leaves gives 5.
   */
  private int countNodes(int index, ChunkedReader reader)
  {
    loadNodeInfo(index, reader);
    int first = childRange[1];
    int last = childRange[2];
    int count = 0;
    if (first == 0 && last == 0)
      return 0;

    for (int child = first; child <= last; child++)
    {
      boolean expanded = isSet(child, reader == altIndexStream);
      if (expanded)
      {
        depthCounter++;
        count += countNodes(child, reader);
        depthCounter--;
      }
      nodeCounter++;
      count++;
    }
    return count;
  }

  /**
   * Node 0 counts itself and returns 1 when collapsed. For any other node the count excludes the
   * node, since its parent already adds it.
   */
  private int countVisible(int index)
  {
    if (book == null)
      return 0;

    Span span;
    if ((span = book.getPageInfo(index)) == null)
      return 0;

    int start = span.start;
    int end = span.end;
    int count = 0;

    if (index == 0)
    {
      if (!isSet(index, true))
        return 1;
      count = 1;
    }

    if (start == 0 && end == 0)
      return 0;

    for (int child = start; child <= end; child++)
    {
      if (isSet(child, true))
        count += countVisible(child);
      count++;
    }
    return count;
  }

  public final void recount()
  {
    pageCount = computePageCount();
  }

  /**
   * Adds the two trees' row counts. An expanded book root with 3 collapsed children gives 4; five
   * top-level main entries, one expanded over 2 leaves, give 7; the total is 11.
   */
  private int computePageCount()
  {
    int visible = countVisible(0);
    depthCounter = 0;
    nodeCounter = 1;
    return countNodes(0, indexStream) + visible;
  }

  /**
   * Hosts the contents view, an optional author tooltip and an options panel, and turns a
   * selection into a page screen.
   */
  public static final class BookScreen extends BaseScreen implements StatusListener
  {
    public static BookScreen instance;
    public String title = "";
    /**
     * getPageInfo returns null while both bookId and pageIndex are -1.
     */
    public int bookId = -1;
    public int pageIndex = -1;
    public BorderBox tooltip;
    public String basePath;
    public ChunkedReader authorStream;
    public ChunkedReader authorIndexStream;
    public TextIndex textIndex = null;
    public ListScreen bookIndex;
    public Image listIcon = null;
    public Image bookIcon = null;

    public BookScreen(String path, int size)
    {
      openBook(path, 1, size);
    }

    /**
     * Creates the TextIndex on first use and recounts rows, then returns the span for pageIndex,
     * or null when the index has no lines.
     */
    public final Span getPageInfo(int pageIndex)
    {
      if (this.pageIndex == -1 && bookId == -1)
        return null;

      if (textIndex == null)
      {
        // textIndex is assigned before recount, so the nested getPageInfo calls made by recount
        // find it and do not create another.
        textIndex = new TextIndex(AppUtil.getTrackId(this.pageIndex, bookId));
        bookIndex.recount();
      }
      if (!textIndex.hasLines())
        return null;
      return textIndex.getLine(pageIndex);
    }

    /**
     * setBounds here triggers computePageCount, so getPageInfo is already consulted while the
     * screen is being built.
     */
    private void openBook(String path, int itemCount, int itemSize)
    {
      basePath = path;
      setFullScreenMode(true);

      bookIndex = new ListScreen(basePath+"Index.DAT",basePath+"Title.DAT",itemCount,itemSize, this);
      bookIndex.book = this;
      bookIndex.bookScreen = this;

      // The author files are optional; paint and onVisibility both check authorStream first.
      if (ChunkedReader.resourceExists(basePath + "SAuther.DAT"))
      {
        authorStream = new ChunkedReader(basePath + "SAuther.DAT");
        authorIndexStream = new ChunkedReader(basePath + "SAutherIndex.DAT");
      }

      bookIndex.setBounds(5, 20, getWidth() - 10, getHeight() - 30);
      setLeftLabel("\u0628\u0627\u0632\u06af\u0634\u062a");
      tooltip = new BorderBox(5, 20, getWidth() - 10, getHeight() - 40, this, this);
      new OptionPanel(this, this);
    }

    public final void paint(Graphics g)
    {
      ScreenPainter.clearScreen(g);
      super.paint(g);
      if (authorStream != null)
      {
        // Shows the highlighted entry's author text beside the highlighted row's vertical span.
        tooltip.setText(bookIndex.currentTop, bookIndex.currentBottom, readPageText());
        tooltip.paintContent(g);
      }
    }

    // Reads the text for the selected entry; 0xFFFFFF in the index marks an entry without text.
    private byte[] readPageText()
    {
      try
      {
        // Entries are 3 bytes each and currentPage is 1-based, so currentPage 4 reads from byte 9.
        int idx = bookIndex.currentPage - 1;
        authorIndexStream.seek(idx * 3);
        int offset;
        if ((offset = authorIndexStream.readInt24()) == 16777215)
          return null;
        authorStream.seek(offset);
        byte[] buf = new byte[authorStream.readUnsignedByte()];
        authorStream.readBytes(buf);
        return buf;
      }
      catch (Exception e) { return null; }
    }

    /**
     * Caches the list and book icons in fields. The icon for node 0 is loaded again on every call.
     */
    public final Image getIcon(int index, int state, boolean isRoot)
    {
      if (isRoot)
      {
        if (index == 0)
          return ImageLoader.loadImage("/icon/Update.SCI");
        if (state == 0)
        {
          try
          {
            if (listIcon == null)
              listIcon = ImageLoader.loadImage("/icon/List.SCI");
          }
          catch (Exception e) {}
          return listIcon;
        }
        try
        {
          if (bookIcon == null)
            bookIcon = ImageLoader.loadImage("/icon/book.SCI");
        }
        catch (Exception e) {}
        return bookIcon;
      }

      Image image;
      // A non-null result from getEmptyImage takes precedence over every main-tree icon.
      if ((image = AppUtil.getEmptyImage()) != null)
        return image;
      try
      {
        Image bookImage;
        // Looks for a per-entry icon first and falls back to the shared icons when none loads.
        if ((bookImage = ImageLoader.loadImage("/Dt/L/Icon" + AppUtil.getIconSuffix(AppUtil.getTrackId(pageIndex, bookId)) + "/" + index + ".SCI")) != null)
          return bookImage;
      }
      catch (Exception e) {}

      if (state == 0)
      {
        try
        {
          if (listIcon == null)
            listIcon = ImageLoader.loadImage("/icon/List.SCI");
        }
        catch (Exception e) {}
        return listIcon;
      }
      try
      {
        if (bookIcon == null)
          bookIcon = ImageLoader.loadImage("/icon/book.SCI");
      }
      catch (Exception e) {}
      return bookIcon;
    }

    /**
     * A book-tree leaf only moves the text index to that frame. Any other entry opens its text
     * range in a new BookPageScreen.
     */
    public final void openPage(int pageNumber, boolean leaf)
    {
      if (leaf)
      {
        textIndex.seekFrame(pageNumber);
        return;
      }

      ChunkedReader indexReader = new ChunkedReader(basePath+"indexTexts.DAT");
      ChunkedReader textReader = new ChunkedReader(true, basePath+"Texts.DAT", true);
      // Entries are 3 bytes each, so entry 5 starts at byte 12.
      indexReader.seek((pageNumber-1) * 3);
      int pageOffset = indexReader.readInt24();
      // The page ends at the next entry that has text, or at the end of the file.
      int nextOffset = 16777215;
      while (nextOffset == 16777215)
      {
        // A negative read is treated as the end of the index, and the text length is used as the
        // page end.
        if ((nextOffset = indexReader.readInt24()) < 0)
          nextOffset = textReader.getLength();
      }
      indexReader.close();
      assemblePageText();
      // Clears the fonts' Graphics and the cached icons before the screen switch.
      releaseResources();
      BookPageScreen pageScreen = new BookPageScreen(textReader, pageOffset, nextOffset, pageNumber, BookScreen.this.pageIndex, bookId);
      MainCanvas.instance.setScreen(pageScreen);
    }

    // Joins the titles on the path to the selected entry with " / ".
    private byte[] assemblePageText()
    {
      byte[][] pages = bookIndex.collectPages();
      byte[] joined = null;
      for (int pageIdx = 0; pageIdx < pages.length; pageIdx++)
      {
        if (joined != null)
          joined = ArabicTextRenderer.concatBytes(joined, AppUtil.getDefaultFont().encodeText(" / "));
        joined = ArabicTextRenderer.concatBytes(joined, pages[pageIdx]);
      }

      for (int keepIndex = 0; keepIndex < pages.length; keepIndex++)
        pages[keepIndex] = null;

      return joined;
    }

    /**
     * Item 0 opens the intro screen and item 1 opens the highlighted entry as a page; other items
     * are ignored.
     */
    public final void onSelect(int index)
    {
      if (index == 0)
      {
        IntroScreen intro = new IntroScreen();
        MainCanvas.instance.setScreen(intro);
        return;
      }
      else if (index == 1)
        openPage(bookIndex.currentPage, false);
    }

    public final void refresh()
    {
      repaintScreen();
    }

    /**
     * Navigation calls this with the view's altMode. The tooltip resets only for main-mode rows
     * and only when author data exists.
     */
    public final void onVisibility(boolean internal)
    {
      if (internal) return;
      if (bookIndex.altMode) return;

      if (authorStream!=null)
      {
        tooltip.reset();
      }
    }

    public final void hideNotify()
    {
      releaseResources();
    }

    /**
     * The cleared icons are reloaded lazily by getIcon on their next use.
     */
    private void releaseResources()
    {
      AppUtil.getDefaultFont().clearGraphics();
      AppUtil.getTahoma85Font().clearGraphics();
      listIcon = null;
      bookIcon = null;
    }

    /**
     * Status reports are ignored.
     */
    public final void onStatus(int status, boolean result) {}
  }
}
