/*
 * A widget that slides an image up from the bottom of the clip area and, when a cell is picked,
 * draws a matching part of a second image over it, clipped to that cell of a cols-by-rows grid.
 * toggleSlide starts or reverses the slide. Each paintContent call then moves the image 10 pixels
 * and returns true while it is moving, so the caller can keep repainting until it returns false. A
 * RangeProvider can widen the picked cell to a run of columns. loadImages runs from the
 * constructor, and frame size defaults to the sprite image's size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Widget {

    /**
     * Pixels of the sprite raised above the clip bottom, from 0 up to the sprite height.
     */
    private int slideOffset;
    private int slideState;  // 0 hidden, 1 sliding in, 2 sliding out, 3 fully shown
    private int clipY;
    public int selRow;
    public int selCol;
    public Image spriteImage;
    public Image overlayImage;
    public int rows;
    public int cols;
    public int offsetX;
    public int offsetY;
    public int frameWidth;
    public int frameHeight;

    public int originX;
    public int originY;
    public RangeProvider spanProvider;

    public AnimatedSprite(String spritePath, String overlayPath, int cols, int rows, Selectable selectable, BaseScreen screen) {
        super(screen);
        this.rows = 1;
        this.cols = 1;
        offsetX = 0;
        offsetY = 0;
        frameWidth = 0;
        frameHeight = 0;
        slideOffset = 0;
        slideState = 0;
        clipY = 0;
        originX = 0;
        originY = 0;
        // A -1 in either index means no cell is highlighted, so only the sprite is drawn.
        selCol = -1;
        selRow = -1;

        this.loadImages(spritePath, overlayPath, cols, rows);
    }

    public final void loadImages(String spritePath, String overlayPath, int cols, int rows) {
        try {
            this.spriteImage = ImageLoader.loadImage(spritePath);
            this.overlayImage = ImageLoader.loadImage(overlayPath);
        } catch (Exception e) {
        }

        this.rows = rows;
        this.cols = cols;
        // Frame size starts as the whole sprite image until setGeometry replaces it.
        this.frameWidth = this.spriteImage.getWidth();
        this.frameHeight = this.spriteImage.getHeight();
    }

    public final void setGeometry(int offsetX, int offsetY, int frameWidth, int frameHeight) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public final boolean paintContent(Graphics g) {
        // Centres the frame across the clip width, and follows its top edge as it rises, shifted
        // down by offsetY; e.g. clip height 320, slideOffset 96 and offsetY 25 give originY 249.
        this.originX = (g.getClipWidth() - this.frameWidth) / 2;
        this.originY = g.getClipHeight() - this.slideOffset + this.offsetY;

        if (this.slideState == 0) {
            return false;
        } else {
            // The overlay is placed from the full screen height, because the clip is narrowed to
            // one cell before the overlay is drawn.
            this.clipY = AppUtil.screenHeight;
            g.drawImage(this.spriteImage, this.originX - this.offsetX, g.getClipHeight() - this.slideOffset, Graphics.LEFT | Graphics.TOP);
            if (this.selCol >= 0 && this.selRow >= 0) {
                // Cells split the frame evenly; e.g. frameWidth 242 over 11 cols gives 22-pixel
                // cells, so column 3 starts at x 66.
                int cellX = this.selCol * (this.frameWidth / this.cols);
                int cellWidth = this.frameWidth / this.cols;
                int cellY = this.selRow * (this.frameHeight / this.rows);
                int cellHeight = this.frameHeight / this.rows;
                int[] range;
                // A range {start, end} replaces the cell's horizontal extent with columns start to
                // end-1; e.g. {8, 11} with 22-pixel cells gives x 176 and width 66, while the
                // height stays one row.
                if (this.spanProvider != null && (range = this.spanProvider.getRange(this.selCol, this.selRow)) != null) {
                    cellX = range[0] * (this.frameWidth / this.cols);
                    cellWidth = (range[1] - range[0]) * (this.frameWidth / this.cols);
                }

                // Clipping to the cell and then drawing the whole overlay at the sprite's position
                // shows only that cell of the overlay on top of the sprite.
                g.setClip(this.originX + cellX, this.originY + cellY, cellWidth, cellHeight);
                g.drawImage(this.overlayImage, this.originX - this.offsetX, this.clipY - this.slideOffset, Graphics.LEFT | Graphics.TOP);
                // Widens the clip again so later drawing is not confined to the cell.
                g.setClip(0, 0, 500, 500);
            }

            // Sliding in stops at the full image height (state 3), and sliding out stops at 0
            // (state 0); the finishing step still returns true, so one more repaint shows the
            // final position.
            if (this.slideState == 1) {
                this.slideOffset += 10;
                if (this.slideOffset >= this.spriteImage.getHeight()) {
                    this.slideState = 3;
                    this.slideOffset = this.spriteImage.getHeight();
                    return true;
                } else {
                    return true;
                }
            } else if (this.slideState == 2) {
                this.slideOffset -= 10;
                if (this.slideOffset <= 0) {
                    this.slideState = 0;
                    this.slideOffset = 0;
                    return true;
                } else {
                    return true;
                }
            } else {
                // A fully shown sprite is at rest and needs no further frames.
                return false;
            }
        }
    }

    public final void releaseImages() {
        this.spriteImage = null;
        this.overlayImage = null;
    }

    /**
     * Reverses a slide in progress, hides a shown sprite and shows a hidden one; slideOffset is
     * kept, so a reversal carries on from the current height.
     */
    public final void toggleSlide() {
        if (this.slideState == 1) {
            this.slideState = 2;
        } else if (this.slideState == 2) {
            this.slideState = 1;
        } else if (this.slideState == 3) {
            this.slideState = 2;
        } else if (this.slideState == 0) {
            this.slideState = 1;
        }
    }

    public final boolean isSliding() {
        // True in every state but hidden, fully shown included.
        return this.slideState != 0;
    }

    public final void reset() {
        this.slideOffset = 0;
        this.slideState = 0;
    }
}
