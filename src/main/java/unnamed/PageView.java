/*
 * Scrolls a list of fixed-height rows through an off-screen buffer. renderAll fills buffer one row
 * at a time through the one-row sideBuffer, using the overridable drawBackground and drawItem.
 * scrollUp and scrollDown draw the incoming row into sideBuffer and set state. Each later
 * paintContent call moves both images by scrollStep until a whole row has passed, then shifts
 * buffer by one row and pastes the new row in. drawItem reports an index with no row by setting
 * edgeReached, and the calling step then undoes its move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class PageView extends Widget {
    /**
     * Cleared before every drawItem call. A drawItem that sets it marks that index as having no
     * row.
     */
    public boolean edgeReached = false;
    /**
     * Row height in pixels. rebuild derives rowCount and scrollStep from it.
     */
    public int itemHeight = 55;
    public Image buffer;
    /**
     * Pixels moved per frame. rebuild sets itemHeight / 5, so 55 px rows scroll in 5 frames of 11
     * px.
     */
    public int scrollStep;
    // 0 = needs a full redraw, 1 = scrolling down, 2 = scrolling up, -1 = idle
    public int state = 0;
    /**
     * Pixels moved so far in the current scroll. It goes back to 0 once it reaches itemHeight.
     */
    public int offset;
    public int rowCount;
    /**
     * One-row image holding the incoming row during a scroll and each row in turn during
     * renderPages.
     */
    private Image sideBuffer = null;
    /**
     * Index of the row drawn at the top of buffer.
     */
    public int firstIndex = 0;
    /**
     * When false, the buffer is drawn turned 90 degrees and onKey swaps which keys scroll and
     * which select.
     */
    public boolean forward = true;
    public AudioPlayer audioPlayer = new AudioPlayer(null);
    /**
     * Lowest firstIndex that renderAll may step back to.
     */
    public int minIndex = -2;


    public PageView(int x, int y, int width, int height, BaseScreen screen) {
        super(screen);
        this.offset = 0;
        this.scrollStep = 1;
        this.rowCount = 5;
        this.anchorX = x;
        this.anchorY = y;
        this.width = width;
        this.height = height;
    }

    public void prepare() {
    }

    /**
     * rowCount rounds up, so height 200 with 55 px rows gives 4 rows and a 220 px buffer. Caches
     * are released first to make room for the new buffer.
     */
    public final void rebuild() {
        this.rowCount = this.height / this.itemHeight;
        if (this.rowCount * this.itemHeight < this.height) {
            ++this.rowCount;
        }

        int bufferHeight = this.rowCount * this.itemHeight;
        AppUtil.getResourceLoader().releaseImages();
        AppUtil.getDefaultFont().releaseImages();
        AppUtil.getTahoma85Font().releaseImages();
        this.prepare();
        this.sideBuffer = null;
        this.buffer = null;
        this.buffer = Image.createImage(this.width, bufferHeight);
        this.scrollStep = this.itemHeight / 5;
    }

    public void update() {
    }

    public boolean paintContent(Graphics graphics) {
        ScreenPainter.setHighlightColor(graphics);
        graphics.fillRect(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
        // A missing buffer, as after invalidate, is created again and state 0 forces a full
        // redraw.
        if (this.buffer == null) {
            this.buffer = Image.createImage(this.width, this.rowCount * this.itemHeight);
            this.state = 0;
        }

        this.update();
        boolean animating;
        // While a scroll is running, animate draws both images itself. Otherwise the settled
        // buffer is drawn. A true result asks for another frame.
        if (!(animating = this.animate(graphics))) {
            this.drawBuffer(graphics, this.buffer, this.anchorY);
        }

        if (this.drawExtras(graphics)) {
            animating = true;
        }

        if (this.audioPlayer.paintContent(graphics)) {
            return true;
        } else {
            return animating;
        }
    }

    /**
     * Turned layout example: with screenWidth 240 and y 30, the turned image is anchored with its
     * right edge at x 210 and its bottom at anchorY + width.
     */
    private void drawBuffer(Graphics graphics, Image image, int y) {
        if (this.forward) {
            graphics.drawImage(image, this.anchorX, y, Graphics.LEFT | Graphics.TOP);
        } else {
            // Rotated layout: the image is drawn turned, so y becomes a horizontal position
            y = AppUtil.screenWidth - y;
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, y, this.anchorY + this.width, Graphics.RIGHT | Graphics.BOTTOM);
        }

    }

    public boolean drawExtras(Graphics graphics) {
        return false;
    }

    /**
     * State 1 moves buffer up by offset with the new row directly below it. State 2 moves buffer
     * down with the new row directly above. With 55 px rows and step 11, the fifth frame reaches
     * offset 55, sets state to -1 and commits the row.
     */
    public final boolean animate(Graphics graphics) {
        int bufferHeight = this.buffer.getHeight();
        if (this.state == 0) {
            this.renderAll(this.buffer.getGraphics());
            this.drawBuffer(graphics, this.buffer, this.anchorY);
            this.state = -1;
        } else {
            if (this.state == 1) {
                this.offset += this.scrollStep;
                this.drawBuffer(graphics, this.buffer, this.anchorY - this.offset);
                this.drawBuffer(graphics, this.sideBuffer, this.anchorY - this.offset + bufferHeight);
                if (this.offset >= this.itemHeight) {
                    this.offset = 0;
                    this.state = -1;
                    this.finishScrollUp();
                    return false;
                }

                return true;
            }

            if (this.state == 2) {
                this.offset += this.scrollStep;
                this.drawBuffer(graphics, this.buffer, this.anchorY + this.offset);
                this.drawBuffer(graphics, this.sideBuffer, this.anchorY - this.itemHeight + this.offset);
                if (this.offset >= this.itemHeight) {
                    this.offset = 0;
                    this.state = -1;
                    this.finishScrollDown();
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    /**
     * When renderPages meets a row with no content, firstIndex steps back by one and every row is
     * drawn again. Once firstIndex falls below minIndex, it is raised by one and drawing stops.
     */
    private void renderAll(Graphics graphics) {
        ScreenPainter.setHighlightColor(graphics);
        graphics.fillRect(0, 0, this.width, this.height);
        this.drawBackground(graphics);

        while (!this.renderPages(graphics)) {
            if (this.firstIndex < this.minIndex) {
                ++this.firstIndex;
                return;
            }

            --this.firstIndex;
        }

    }

    // Frees font and resource caches step by step until a full page buffer fits in memory
    private void releaseCaches() {
        // The requirement counts 4 bytes per buffer pixel: 240 wide with 4 rows of 55 px needs
        // 211200 bytes. Caches are dropped in up to three stages, checking free memory after each.
        int required = this.width * (this.itemHeight * this.rowCount) * 4;
        if (Runtime.getRuntime().freeMemory() < required) {
            AppUtil.getDefaultFont().setGraphics(null);
            AppUtil.getDefaultFont().releaseImages();
            AppUtil.getLocalFont().setGraphics(null);
            AppUtil.getLocalFont().releaseImages();
            System.gc();
            if (Runtime.getRuntime().freeMemory() < required) {
                AppUtil.getTahoma85Font().setGraphics(null);
                AppUtil.getTahoma85Font().releaseImages();
                System.gc();
                if (Runtime.getRuntime().freeMemory() < required) {
                    AppUtil.getResourceLoader().releaseGraphics();
                    AppUtil.getResourceLoader().releaseImages();
                }
            }
        }

    }

    public boolean hasSeparator() {
        return false;
    }

    /**
     * Commits a state 1 scroll. A copy of buffer is drawn one row higher and the new row is pasted
     * into the last row. If this throws, the buffer is redrawn from firstIndex instead.
     */
    private void finishScrollUp() {
        try {
            this.releaseCaches();
            Image copy = Image.createImage(this.buffer);
            Graphics graphics = this.buffer.getGraphics();
            graphics.drawImage(copy, 0, -this.itemHeight, Graphics.LEFT | Graphics.TOP);
            // Anchored at its bottom, the new row lands in the last itemHeight pixels of the buffer.
            graphics.drawImage(this.sideBuffer, 0, copy.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
            if (this.hasSeparator()) {
                graphics.setColor(138, 15, 0);
                graphics.drawLine(0, copy.getHeight() - 1, this.width, copy.getHeight() - 1);
            }

            this.sideBuffer = null;
            this.repaint();
            return;
        } catch (Exception e) {
            this.drawFallback(this.buffer.getGraphics());
        }
    }

    /**
     * Commits a state 2 scroll. The new row goes into the top row and the copy is drawn one row
     * lower, so the old last row falls off.
     */
    private void finishScrollDown() {
        try {
            this.releaseCaches();
            Image copy = Image.createImage(this.buffer);
            Graphics graphics = this.buffer.getGraphics();
            graphics.drawImage(this.sideBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            graphics.drawImage(copy, 0, this.itemHeight, Graphics.LEFT | Graphics.TOP);
            this.sideBuffer = null;
            this.repaint();
        } catch (Exception e) {
            this.drawFallback(this.buffer.getGraphics());
        }
    }

    private void drawFallback(Graphics graphics) {
        this.drawBackground(graphics);
        this.renderPages(graphics);
    }

    /**
     * Returns false at the first row whose drawItem sets edgeReached. The rows before it have
     * already been copied into graphics.
     */
    private boolean renderPages(Graphics graphics) {
        if (this.sideBuffer == null) {
            this.sideBuffer = Image.createImage(this.width, this.itemHeight);
        }

        for (int row = 0; row < this.rowCount; ++row) {
            this.edgeReached = false;
            Graphics rowGraphics = this.sideBuffer.getGraphics();
            this.drawBackground(rowGraphics);
            this.drawItem(row + this.firstIndex, rowGraphics);
            if (this.edgeReached) {
                return false;
            }

            graphics.drawImage(this.sideBuffer, 0, row * this.itemHeight, Graphics.LEFT | Graphics.TOP);
        }

        return true;
    }

    public void drawBackground(Graphics graphics) {
    }

    public void drawItem(int index, Graphics graphics) {
    }

    /**
     * Ignored during a scroll, that is state 1 or 2. The row above is drawn first, and if it has
     * no content firstIndex is restored and nothing moves.
     */
    public final void scrollUp() {
        if (this.state <= 0) {
            if (this.sideBuffer == null) {
                this.sideBuffer = Image.createImage(this.width, this.itemHeight);
            }

            Graphics graphics = this.sideBuffer.getGraphics();
            this.drawBackground(graphics);
            --this.firstIndex;
            this.edgeReached = false;
            this.drawItem(this.firstIndex, graphics);
            if (this.edgeReached) {
                ++this.firstIndex;
            } else {
                this.state = 2;
                this.offset = 0;
                this.onScroll();
                this.repaint();
            }
        }
    }

    /**
     * The incoming row is the new bottom one, firstIndex + rowCount - 1 after the increment. With
     * firstIndex 3 and 5 rows, firstIndex becomes 4 and row 8 is drawn.
     */
    public final void scrollDown() {
        if (this.state <= 0) {
            if (this.sideBuffer == null) {
                this.sideBuffer = Image.createImage(this.width, this.itemHeight);
            }

            Graphics graphics = this.sideBuffer.getGraphics();
            this.drawBackground(graphics);
            ++this.firstIndex;
            this.edgeReached = false;
            this.drawItem(this.firstIndex + this.rowCount - 1, graphics);
            if (this.edgeReached) {
                --this.firstIndex;
            } else {
                this.state = 1;
                this.offset = 0;
                this.onScroll();
                this.repaint();
            }
        }
    }

    /**
     * The audioPlayer gets the key first. Keys that only change the selection return false, so the
     * caller can still act on them.
     */
    public final boolean onKey(int key) {
        if (this.audioPlayer.handleKeyPress(key)) {
            return true;
        } else {
            // In forward layout keys -1 and -2 scroll and -4 and -3 select. In the turned layout
            // -4 and -3 scroll and -2 and -1 select.
            if (this.forward) {
                if (key == -1) {
                    this.scrollUp();
                    return true;
                }

                if (key == -2) {
                    this.scrollDown();
                    return true;
                }

                if (key == -4) {
                    this.selectPrevious();
                } else if (key == -3) {
                    this.selectNext();
                }
            } else if (key == -4) {
                this.scrollUp();
                return true;
            } else {
                if (key == -3) {
                    this.scrollDown();
                    return true;
                }

                if (key == -2) {
                    this.selectPrevious();
                } else if (key == -1) {
                    this.selectNext();
                }
            }

            return false;
        }
    }

    public boolean canSelectNext() {
        return false;
    }

    public boolean canSelectPrevious() {
        return false;
    }

    /**
     * Runs only when the subclass allows it. The audio player is updated before onScroll and the
     * repaint.
     */
    public final void selectPrevious() {
        if (this.canSelectPrevious()) {
            this.audioPlayer.stopOrResume();
            this.onScroll();
            this.repaint();
        }

    }

    public final void selectNext() {
        if (this.canSelectNext()) {
            this.audioPlayer.pauseOrStop();
            this.onScroll();
            this.repaint();
        }

    }

    /**
     * Drops both images and the font and resource caches. The next paintContent creates buffer
     * again and redraws every row.
     */
    public void invalidate() {
        this.buffer = null;
        AppUtil.getResourceLoader().releaseImages();
        AppUtil.getDefaultFont().releaseImages();
        AppUtil.getTahoma85Font().releaseImages();
        this.sideBuffer = null;
    }

    public void onScroll() {
    }
}
