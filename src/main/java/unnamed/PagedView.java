/*
 * Shows a character range from a ChunkedReader as rows on pages, places scaled images beside the
 * text after given break offsets, and lets keys move between those images, scroll by row or page,
 * and zoom the chosen one. On the first paint layoutItems measures every row, storing per-row
 * character counts in pageData and an items entry for each row beside an image; drawItems later
 * uses both to render the visible rows into a cached buffer. Keys change scrollPos or selectedId
 * and set needsRedraw, and paintContent or renderToImage redraws the buffer only when that flag is
 * set. startZoom sets the zoom state, paintContent advances it and a key clears it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged text view: lays out a chunked text stream into rows, draws image thumbnails beside the
 * text at the given break offsets, scrolls by row or by page, and zooms the selected image.
 */
public final class PagedView extends Widget {

    /**
     * Becomes true on the first paint or renderToImage call, which runs the layout; nothing resets
     * it, so layout happens once.
     */
    public boolean loaded = false;
    /**
     * Character range shown; pageBreaks offsets are measured from startOffset.
     */
    public int startOffset = 0;
    public int endOffset = 0;
    /**
     * Cached page image, created lazily at width by height and redrawn only while needsRedraw is
     * set.
     */
    public Image buffer = null;
    /**
     * Scratch value for scans over items: the last image id met, so each image's block is handled
     * only at its first row reached in the scan.
     */
    public int currentId = 0;
    /**
     * Id of the highlighted image; -2 after moving down past the last visible image, -1 after
     * moving up past the first, and neither sentinel can be zoomed.
     */
    public int selectedId = 0;
    /**
     * One int[3] per row beside an image: that row, the image id, and the row on which the image's
     * break offset was reached.
     */
    public Vector items = new Vector();
    
    public PagedView(BaseScreen base, int x, int y, int width, int height) {
        super(base);
        anchorX = x;
        anchorY = y;
        this.width = width;
        this.height = height;
        // One row is held back for the page label drawn at the bottom; with height 160 and line
        // height 16, 9 rows show.
        rowsPerPage = (this.height / AppUtil.getLocalFont().lineHeight) - 1;
        
    }
    
    // Row data is kept in chunks of 1000 unsigned bytes.
    public final int getCell(int row) {
        // row must be below 1,000,000. An unallocated chunk reads 0, and bytes are read unsigned,
        // so a cell holds 0 to 255.
        int i = row / 1000;
        int j = row % 1000;
        if (pageData[i] == null) {
            return 0;
        }
        return pageData[i][j] < 0 ? pageData[i][j] + 256 : pageData[i][j];
    }

    /**
     * Creates the chunk on first write; only the low 8 bits are kept, so a count above 255 reads
     * back modulo 256.
     */
    private void setCell(int row, int value) {
        int i = row / 1000;
        int j = row % 1000;
        if (pageData[i] == null) {
            pageData[i] = new byte[1000];
        }
        pageData[i][j] = (byte) value;
    }

    // -----------------------------
    // Input handling
    // -----------------------------

    public final boolean onKey(int key) {
        // During a zoom this key only ends it; otherwise it starts a zoom when a real image id is
        // selected.
        if (key == -5) {
            if (animating) {
                animating = false;
                needsRedraw = true;
                return true;
            } else if (selectedId != -2 && selectedId != -1) {
                startZoom(selectedId);
                return true;
            } else {
                return false;
            }
        } else if (key == -2) {
            if (animating) {
                return false;
            }
            // Moving down first tries the next image on screen; only when none is left does
            // selectedId become -2 and the view scroll one row.
            if (selectNextItem()) {
                needsRedraw = true;
                return true;
            } else {
                selectedId = -2;
                scrollPos++;
                // Scrolling stops once the view would pass itemCount + 2 rows: with itemCount 25
                // and rowsPerPage 10, scrollPos stops at 17, and a step to 18 is undone and
                // reported as false.
                if (scrollPos + rowsPerPage > itemCount + 2) {
                    scrollPos = Math.max(0, itemCount - (rowsPerPage) + 2);
                    return false;
                }
                needsRedraw = true;
                return true;
            }
        } else if (key == -1) {
            if (animating) {
                return false;
            }
            // Mirrors moving down: the previous visible image first, else selectedId -1 and one
            // row up, stopping at 0.
            if (selectPrevItem()) {
                needsRedraw = true;
                return true;
            } else {
                selectedId = -1;
                scrollPos--;
                if (scrollPos <= -1) {
                    scrollPos = 0;
                    return false;
                }
                needsRedraw = true;
                return true;
            }
        } else if (key == Canvas.KEY_NUM8) {
            if (animating) {
                return false;
            }
            // A page step uses the same clamp as a row step but reports true even when clamped.
            scrollPos += rowsPerPage;
            if (scrollPos + rowsPerPage > itemCount + 2) {
                scrollPos = Math.max(0, itemCount - (rowsPerPage) + 2);
            }
            needsRedraw = true;
            return true;
        } else if (key == Canvas.KEY_NUM2) {
            if (animating) {
                return false;
            }
            // A page step up clamps at row 0 and always reports true.
            scrollPos -= rowsPerPage;
            if (scrollPos <= -1) {
                scrollPos = 0;
            }
            needsRedraw = true;
            return true;
        }
        return super.onKey(key);
    }

    /**
     * Scans visible rows top to bottom and picks the first image whose id exceeds selectedId,
     * since ids rise down the text; from 0 that is the first visible image. Rows of one block
     * share an id, so only the first of them is compared. After -2 was set it returns false at
     * once.
     */
    private boolean selectNextItem() {
        if (selectedId == -2) {
            return false;
        }
        currentId = 0;
        for (int j = 0; j < rowsPerPage; j++) {
            int rowIndex = scrollPos + j;
            for (int k = 0; k < items.size(); k++) {
                int[] info = (int[]) items.elementAt(k);
                if (rowIndex != info[0]) {
                    continue;
                }

                if (currentId != info[1]) {
                    currentId = info[1];

                    if (selectedId < info[1]) {
                        selectedId = info[1];
                        return true;
                    }
                }
                // Each row has at most one items entry, so the search ends at the match.
                break;
            }
        }
        return false;
    }

    /**
     * Scans visible rows bottom to top and picks the first image with a smaller id; from -2 any id
     * matches, so the lowest visible image is taken.
     */
    private boolean selectPrevItem() {
        if (selectedId == -1) {
            return false;
        }
        currentId = 0;
        for (int j = rowsPerPage - 1; j >= 0; j--) {
            int rowIndex = scrollPos + j;
            for (int k = 0; k < items.size(); k++) {
                int[] info = (int[]) items.elementAt(k);
                if (rowIndex != info[0]) {
                    continue;
                }

                if (currentId != info[1]) {
                    currentId = info[1];

                    if (selectedId == -2 || selectedId > info[1]) {
                        selectedId = info[1];
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }
    
    public ChunkedReader renderer = null;
    public int rowsPerPage = 0;

    /**
     * Layout reads the renderer and both offsets only on the first paint, so they need to be set
     * before it; later calls do not re-run layout because loaded stays true.
     */
    public final void setRenderer(ChunkedReader renderer, int startOffset, int endOffset) {
        this.renderer = renderer;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }
    
 // -----------------------------
    // Rendering
    // -----------------------------

    public final boolean paintContent(Graphics g) {
        // Each frame steps position and size toward the target, clamping there, and returns true
        // while anything moved. y moves from either side; the others advance only from below.
        if (animating) {
            boolean moved = false;
            if (animX < targetX) {
                animX += stepX;

                if (animX > targetX) {
                    animX = targetX;
                }
                moved = true;
            }

            if (animY != targetY) {
                animY += stepY;

                if (stepY > 0 ? animY > targetY : animY < targetY) {
                    animY = targetY;
                }
                moved = true;
            }

            if (animWidth < targetWidth) {
                animWidth += stepWidth;

                if (animWidth > targetWidth) {
                    animWidth = targetWidth;
                }
                moved = true;
            }

            if (animHeight < targetHeight) {
                animHeight += stepHeight;

                if (animHeight > targetHeight) {
                    animHeight = targetHeight;
                }

                moved = true;
            }
            // The cached page goes under the zoomed image each frame, and loadImage is called and
            // its result rescaled to the current size every frame.
            g.drawImage(buffer, anchorX, anchorY, Graphics.LEFT | Graphics.TOP);

            Image zoomed = AppUtil.scaleImage(loadImage(selectedId), (int) animWidth, (int) animHeight);

            g.drawImage(zoomed, (int) animX, (int) animY, Graphics.LEFT | Graphics.TOP);
            g.setColor(0, 0, 0);
            g.drawRoundRect((int) animX, (int) animY, (int) animWidth, (int) animHeight, 5, 5);

            // Turns false once every value reached its target, yet the zoom stays drawn until the
            // -5 key clears animating.
            return moved;
        } else {

            // The first call only shows a loading text and runs the full layout; the page itself
            // appears on a later paint.
            if (!loaded) {
                loaded = true;

                g.setColor(0, 0, 0);
                g.drawString("Loading...", 50, (anchorY + height) / 2, Graphics.LEFT | Graphics.TOP);
                layoutItems();

                return false;
            } else {
                // A newly created buffer forces a drawItems pass.
                if (buffer == null) {
                    needsRedraw = true;
                    buffer = Image.createImage(width, height);
                }
                if (needsRedraw) {
                    drawItems();
                    needsRedraw = false;
                }

                g.drawImage(buffer, anchorX, anchorY, Graphics.LEFT | Graphics.TOP);
                return false;
            }
        }
    }

    /**
     * Runs the same load and redraw steps as paintContent but returns the image; the zoom is drawn
     * at its current position without being advanced.
     */
    public final Image renderToImage() {
        if (buffer == null) {
            needsRedraw = true;
            buffer = Image.createImage(width, height);
        }
        Graphics g = buffer.getGraphics();
        if (!loaded) {
            loaded = true;

            g.setColor(0, 0, 0);
            g.drawString("Loading...", 50, (anchorY + height) / 2, Graphics.LEFT | Graphics.TOP);
            layoutItems();

            return buffer;
        } else {


            if (needsRedraw) {
                drawItems();
                needsRedraw = false;
            }
            if (animating) {
                // The zoom frame is drawn on a copy, so the cached page keeps no overlay.
                Image frame = Image.createImage(width, height);
                g = frame.getGraphics();

                g.drawImage(buffer, anchorX, anchorY, Graphics.LEFT | Graphics.TOP);

                Image zoomed = AppUtil.scaleImage(loadImage(selectedId), (int) animWidth, (int) animHeight);

                g.drawImage(zoomed, (int) animX, (int) animY, Graphics.LEFT | Graphics.TOP);
                g.setColor(0, 0, 0);
                g.drawRoundRect((int) animX, (int) animY, (int) animWidth, (int) animHeight, 5, 5);
                return frame;
            }
            return buffer;
        }
    }
    public boolean needsRedraw = false;
    /**
     * Index of the first visible row.
     */
    public int scrollPos = 0;
    /**
     * Counts laid-out rows except the final one; paging and the scroll clamps are based on it.
     */
    public int itemCount = 0;

    /**
     * Cell 0 is 0 and cell r+1 holds row r's character count, so the sum is row uptoIndex's start
     * measured from startOffset: with rows of 30 and 28 characters, row 2 starts at 58.
     */
    private int cumulativeHeight(int uptoIndex) {
        int total = 0;

        for (int l = 0; l <= uptoIndex; l++) {
            total += getCell(l);
        }
        return total;
    }

    private void drawItems() {
        currentId = 0;
        Graphics g = buffer.getGraphics();
        ScreenPainter.clearScreen(g);

        int offset = 0;
        int num = rowsPerPage;

        for (int j = 0; j < num; j++) {
            int rowIndex = scrollPos + j;
            // Row rowIndex's character count is stored one cell later.
            int charCount = getCell(rowIndex + 1);
            int startChar = cumulativeHeight(rowIndex) + startOffset;
            boolean isSelected = false;

            // Four colours alternate by row parity and by whether the row lies on an even or odd
            // page, taken as row / rowsPerPage.
            if ((scrollPos + j) % 2 == 0) {
                int h = (scrollPos + j) / num;
                if (h % 2 == 0) {
                    g.setColor(backColor);
                } else {
                    g.setColor(rowColorA);
                }
            } else {
                int h = (scrollPos + j) / num;
                if (h % 2 == 0) {
                    g.setColor(accentColor);
                } else {
                    g.setColor(rowColorB);
                }
            }
            for (int k = 0; k < items.size(); k++) {
                int[] info = (int[]) items.elementAt(k);
                if (rowIndex != info[0]) {
                    continue;
                }

                // An image is drawn only at its block's first visible row. rowsImg is 0 when that
                // row opens the block and negative when earlier rows are scrolled off: with the
                // break on row 10 and row 13 at the top, rowsImg is -2 and the image starts two
                // lines above, so only its lower part shows.
                if (currentId != info[1]) {
                    currentId = info[1];
                    Image img = loadThumbnail((int) info[1]);
                    int rowsImg = info[2] - rowIndex + 1;
                    int heightImg = rowsImg * AppUtil.getLocalFont().lineHeight;
                    g.clipRect(0, offset + heightImg, width / 3, img.getHeight());
                    
                     g.setClip(0, offset + heightImg, width / 3, img.getHeight());                  
                    g.drawImage(img, 0, offset + heightImg, Graphics.LEFT | Graphics.TOP);
                    // The selected image gets a red dotted outline with a white one inside it; the
                    // stroke returns to solid afterwards.
                    if (selectedId == currentId) {                   
                        g.setColor(255, 0, 0);
                        g.setStrokeStyle(Graphics.DOTTED);
                        g.drawRect(0, offset + heightImg, width / 3-1, img.getHeight()-1);
                        g.setColor(255, 255, 255);
                        g.drawRect(1, offset + heightImg+1, width / 3-3, img.getHeight()-3);
                        g.setStrokeStyle(Graphics.SOLID);

                    }
                   
                }
                isSelected = true;
                break;

            }
            // Rows beside an image are justified to the narrower text width, the final text row is
            // drawn unjustified, and other rows are justified to the full width.
            if (isSelected) {
                AppUtil.getLocalFont().drawStreamJustified(renderer, startChar, charCount, g, width, offset, width - width / 3);
            } else {
                if (charCount + startChar >= endOffset) {
                    AppUtil.getLocalFont().drawStreamLines(renderer, startChar, charCount, g, width, offset);
                } else {
                    AppUtil.getLocalFont().drawStreamJustified(renderer, startChar, charCount, g, width, offset, width);
                }
            }

            // A dotted red line marks the top of each page after the first, with the clip first
            // reset to the whole buffer.
            if (rowIndex % rowsPerPage == 0 && rowIndex > 0) {
                g.setColor(255, 0, 0);
                g.setClip(0, 0, width, height);      
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(0, offset, width, offset);
            }

            offset += AppUtil.getLocalFont().lineHeight;

            // Drawing stops after the row that reaches endOffset, leaving later rows blank.
            if (charCount + startChar >= endOffset) {
                break;
            }
        }
        // The count matches getPageCount. When scrollPos is off a page boundary the view straddles
        // two pages and both are named: rowsPerPage 10 and scrollPos 15 give pages 2 and 3.
        int count = itemCount / rowsPerPage + 1;
        String pagesText;
        if (scrollPos % rowsPerPage == 0) {
            int page = scrollPos / rowsPerPage + 1;
            pagesText = "صفحه " + page + " از " + count;
        } else {
            int firstPage = scrollPos / rowsPerPage + 1;
            int secondPage = firstPage + 1;
            pagesText = "صفحات  (" + firstPage + " و " + secondPage + ")" + " از " + count;
        }
        AppUtil.getTahoma85Font().drawTextAligned(g, pagesText, 0, height - AppUtil.getLocalFont().lineHeight, width);
    }

    /**
     * Height the image gets when scaled to a third of the view width with its aspect kept: 200 by
     * 300 in a 240-wide view gives 80 by 120. A failed load gives 0, which makes a block of zero
     * rows.
     */
    private int imageHeight(int id) {
        try {
            Image img = ImageLoader.loadImage(resourcePath + "/" + id + ".JPG");
            int origW = img.getWidth();

            int origH = img.getHeight();
            int maxW = width / 3;

            int maxH = (int) ((double) origH / ((double) origW / (double) maxW));
            return maxH;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uses the same slot as imageHeight, shrunk by 5 pixels each way, so 80 by 120 becomes 75 by
     * 115 and leaves room for the selection outline; load errors here are not caught.
     */
    private Image loadThumbnail(int id) {
        Image img = ImageLoader.loadImage(resourcePath + "/" + id + ".JPG");
        int origW = img.getWidth();

        int origH = img.getHeight();
        int maxW = width / 3;

        int maxH = (int) ((double) origH / ((double) origW / (double) maxW));
        maxW -= 5;
        maxH -= 5;
        Image scaledImg = AppUtil.scaleImage(img, maxW, maxH);
        return scaledImg;
    }

    /**
     * Fits the image for the zoom: wider than the view scales to the view width with proportional
     * height, otherwise taller scales to the view height, otherwise the natural size is kept. 480
     * by 360 in a 240-wide view gives 240 by 180.
     */
    private Image loadImage(int id) {
        Image img = ImageLoader.loadImage(resourcePath + "/" + id + ".JPG");
        int origW = img.getWidth();

        int origH = img.getHeight();
        int maxW = width;
        int maxH = height;

        if (origW > maxW) {
            maxH = (int) ((double) origH / ((double) origW / (double) maxW));
        } else if (origH > maxH) {
            maxW = (int) ((double) origW / ((double) origH / (double) maxH));
        } else {
            maxH = origH;
            maxW = origW;
        }
        Image scaledImg = AppUtil.scaleImage(img, maxW, maxH);
        return scaledImg;
    }
    /**
     * Set by startZoom and cleared only by the -5 key; while it is set, the scroll keys return
     * false.
     */
    public boolean animating = false;
    /**
     * Current zoom rectangle, held as doubles so fractional steps accumulate.
     */
    public double animX = 0;
    public double animY = 0;
    public double animWidth = 0;
    public double animHeight = 0;
    public double stepX = 0;
    public double stepY = 0;
    public double stepWidth = 0;
    public double stepHeight = 0;
    /**
     * Fitted image size, centred in the view.
     */
    public int targetX = 0;
    public int targetY = 0;
    public int targetWidth = 0;
    public int targetHeight = 0;
    /**
     * Break offsets, measured from startOffset, after which images 1, 2 and so on begin; they are
     * used in order.
     */
    public int[] pageBreaks = null;
    /**
     * Folder holding the images as <id>.JPG.
     */
    public String resourcePath;

    /**
     * Each pass stores the previous row's character count in the next cell, measures how many
     * characters fit in the next row and advances textOffset by that count.
     */
    private void layoutItems() {
        int offset = 0;
        int lines = 0;
        int textOffset = startOffset;
        itemCount = 0;
        int total = 0;
        int drawableIndex = 0;
        int drawableBlockEnd = 0;
        int lastDrawableTop = 0;
        while (true) {
            setCell(offset++, lines);


            // Rows beside an image get the narrower text width.
            if (drawableBlockEnd == 0) {
                lines = AppUtil.getLocalFont().measureFitCount(renderer, textOffset, endOffset, width);
            } else {
                lines = AppUtil.getLocalFont().measureFitCount(renderer, textOffset, endOffset, width - width / 3);
            }
            
            // Stops when no further character fits.
            if (lines <= 0) {
                break;
            }

            textOffset += lines;
            // While a block is open, the row just measured is recorded as lying beside image
            // drawableIndex.
            if (drawableBlockEnd != 0) {
                int[] indexData = new int[3];
                indexData[0] = offset - 1;
                indexData[1] = drawableIndex;
                indexData[2] = lastDrawableTop;
                items.addElement(indexData);
                drawableBlockEnd--;
            }
            // A new image starts only after the previous block ends and once the text passes the
            // next break offset. Its block spans imageHeight / lineHeight rows from the next row
            // on: a 120-pixel image with 16-pixel lines gives 7 rows. lastDrawableTop keeps the
            // row where the offset was reached.
            if (drawableBlockEnd == 0 && pageBreaks != null && total < pageBreaks.length && textOffset >= startOffset + pageBreaks[total]) {
                drawableIndex = ++total;
                lastDrawableTop = offset - 1;
                int imgHeight = imageHeight(total);
                drawableBlockEnd = imgHeight / AppUtil.getLocalFont().lineHeight;
            }
            // The last row's count is stored so drawItems can read it one cell later; this row is
            // left out of itemCount.
            if (textOffset >= endOffset) {
                setCell(offset++, lines);
                break;
            }
            else {
                itemCount ++;
            }
        }
        repaint();
    }

    /**
     * 25 counted rows at 10 per page give 3 pages.
     */
    public int getPageCount(){
        return itemCount/rowsPerPage+1;
    }

    /**
     * Accepts 1 to getPageCount inclusive.
     */
    public boolean isValidPage(int pageNum){
        if(pageNum >=1 && pageNum <= getPageCount() )
            return true;
        return false;
    }

    /**
     * Finds the first visible row of image id's block with the same scan as drawItems and starts
     * the zoom from the thumbnail slot there. Each step is a twelfth of the distance, so 12 frames
     * reach the target. If the image has no visible row, nothing changes.
     */
    private void startZoom(int id) {
        int offset = 0;

        currentId = 0;

        for (int j = 0; j < rowsPerPage; j++) {
            int rowIndex = scrollPos + j;

            for (int k = 0; k < items.size(); k++) {
                int[] info = (int[]) items.elementAt(k);
                if (rowIndex != info[0]) {
                    continue;
                }

                if (currentId != info[1]) {
                    currentId = info[1];

                    int rows = (int) ((info[2] - rowIndex) + 1);
                    int heightImg = rows * AppUtil.getLocalFont().lineHeight;

                    if (currentId == id) {
                        // The start rectangle matches where drawItems put the thumbnail: left
                        // column, width/3 wide, imageHeight tall.
                        animY = offset + heightImg;
                        animHeight = imageHeight(id);
                        animWidth = width / 3;
                        animX = 0;

                        Image img = loadImage(id);
                        int wid = img.getWidth();

                        int heig = img.getHeight();

                        targetY = (height - heig) / 2;
                        targetX = (width - wid) / 2;
                        targetWidth = wid;
                        targetHeight = heig;

                        // From y 100 to targetY 40 gives stepY -5.
                        stepX = (targetX - animX) / ANIM_STEP;
                        stepY = (targetY - animY) / ANIM_STEP;
                        stepWidth = (targetWidth - animWidth) / ANIM_STEP;
                        stepHeight = (targetHeight - animHeight) / ANIM_STEP;

                        animating = true;
                        return;
                    }


                }
                break;
            }

            offset += AppUtil.getLocalFont().lineHeight;
        }
    }
    /**
     * Row colours chosen in drawItems by row and page parity.
     */
    public int rowColorA = 15658220;
    public int rowColorB = 15592660;
    public int backColor = 16777215;
    public int accentColor = 16711653;
    private static final double ANIM_STEP = 12.0;
    /**
     * Up to 1000 chunks of 1000 cells, each created on demand by setCell.
     */
    public byte[][] pageData = new byte[1000][];
}
