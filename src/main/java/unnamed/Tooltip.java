/*
 * Shows a text bubble with a pointer above or below a target span once a one-second timer has
 * counted out a delay. setText stores the span and the text bytes. On the second tick after that,
 * tick sets state to 1 and asks the callback to refresh, and only then does painting draw
 * anything. drawTooltip measures the text with the shared small bitmap font and picks the side
 * with room, and drawBubble draws the frame, pointer and text. reset hides the bubble and clears
 * the text, so the delay starts over with the next setText.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Tooltip extends Widget {

    public int tooltipX = 0;
    public int maxOffset = 0;
    public int areaWidth = 0;
    public int areaHeight = 0;
    public ContentsView.BookScreen callback;
    public byte[] textBytes = null;
    public int targetTop = 0;
    public int targetBottom = 0;
    public int state = 0;
    public int ticks;
    public int centerX = areaWidth / 2;
    /**
     * Vertical space kept between the target and the box for the pointer image.
     */
    public int arrowOffset = 22;
    public Timer timer;
    public Image cornerImage;
    public Image handleImage;
    public Image layerImage;

    public Tooltip(int tooltipX, int maxOffset, int areaWidth, int areaHeight, ContentsView.BookScreen callback, BaseScreen parent) {
        super(parent);
        try {
            cornerImage = ImageLoader.loadImage("/TooltipCorner.SCI");
            handleImage = ImageLoader.loadImage("/TooltipHandle.SCI");
            layerImage = ImageLoader.loadImage("/Layer.SCI");
        } catch (Exception e) {
        }
        this.tooltipX = tooltipX;
        this.maxOffset = maxOffset;
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.callback = callback;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            private final Tooltip owner;

            public final void run() {
                owner.tick();
            }

            {
                owner = Tooltip.this;
            }
        }, 1000L, 1000L);
    }

    /**
     * Does nothing without text. In state 0 the first tick only counts and the second switches to
     * state 1. Once shown, ticks keeps counting and nothing else changes.
     */
    private synchronized void tick() {
        if (textBytes == null) {
            return;
        }
        if (state == 0 && ticks == 1) {
            notifyHidden();
            ticks = 0;
        } else {
            ticks++;
            return;
        }
    }

    private void notifyHidden() {
        state = 1;
        callback.refresh();
    }

    public final boolean paintContent(Graphics graphics) {
        drawTooltip(graphics);
        return false;
    }

    public final synchronized void reset() {
        state = 0;
        ticks = 0;
        textBytes = null;
    }

    public final void setText(int targetTop, int targetBottom, byte[] textBytes) {
        this.targetTop = targetTop;
        this.targetBottom = targetBottom;
        this.textBytes = textBytes;
    }

    /**
     * Nothing is drawn when both target edges are 0, or before the timer has set state 1.
     */
    private void drawTooltip(Graphics graphics) {
        if (targetTop == 0 && targetBottom == 0) {
            return;
        }
        if (state == 0) {
            return;
        }
        if (state == 1) {
            AppUtil.getTahoma85Font().setPosition(18, areaWidth - 36, 0);
            AppUtil.getTahoma85Font().bottomLimit = 1000;
            int textWidth;
            // The result of this layout call becomes the bubble height, with a minimum of 16. The
            // font position and bottomLimit set just above serve only this measuring call;
            // drawBubble sets its own.
            if ((textWidth = AppUtil.getTahoma85Font().layoutBytesAt(textBytes, true, 0)) < 16) {
                textWidth = 16;
            }
            int totalHeight = textWidth + arrowOffset;
            boolean isTop = false;
            // Example: a height of 40 gives totalHeight 62. With targetTop 100 and maxOffset 20,
            // 62 < 80, so the box goes above at y 38 and rows 78 to 100 are left for the pointer.
            // Otherwise the bubble goes below only when totalHeight is less than areaHeight -
            // targetBottom, and it is skipped when neither side fits.
            if (totalHeight < targetTop - maxOffset) {
                isTop = true;
            } else if (totalHeight >= areaHeight - targetBottom) {
                return;
            }
            graphics.setColor(0xff, 0xff, 0xff);
            int boxX = 0, boxY = 0, boxW = 0, boxH = 0;
            int arrowX = 0, arrowY = 0;
            if (isTop) {
                boxX = tooltipX + 10;
                boxY = targetTop - totalHeight;
                boxW = areaWidth - 20;
                boxH = textWidth;
                arrowX = centerX - 3;
                arrowY = targetTop;
            } else {
                boxX = tooltipX + 10;
                boxY = targetBottom + arrowOffset;
                boxW = areaWidth - 20;
                boxH = textWidth;
                arrowX = centerX - 20;
                arrowY = targetBottom + arrowOffset;
            }
            // A pointer outside the box's horizontal span is moved to the box centre.
            if (arrowX < boxX || arrowX > boxX + boxW) {
                arrowX = boxX + boxW / 2;
            }
            drawBubble(graphics, boxX, boxY, boxW, boxH, isTop, arrowX, arrowY);
        }
    }

    /**
     * Draws in layers: the tiled fill, four corners from one 8x8 region mirrored or rotated, the
     * pointer, the tiled edge strips, then a dark border. The border leaves a gap where the
     * pointer joins: arrowX+8 to arrowX+22 on the bottom edge when the bubble is above, and arrowX
     * to arrowX+16 on the top edge when below. The text is drawn last, inset 8 pixels.
     */
    public void drawBubble(Graphics g, int x, int y, int w, int h, boolean up, int arrowX, int arrowY) {
        drawTiledLayer(g, x + 8, y + 8, w - 16, h - 16);
        g.drawImage(cornerImage, x, y, Graphics.LEFT | Graphics.TOP);
        g.drawRegion(cornerImage, 0, 0, 8, 8, Sprite.TRANS_MIRROR, x + w, y, Graphics.RIGHT | Graphics.TOP);
        g.drawRegion(cornerImage, 0, 0, 8, 8, Sprite.TRANS_MIRROR_ROT180, x, y + h, Graphics.LEFT | Graphics.BOTTOM);
        g.drawRegion(cornerImage, 0, 0, 8, 8, Sprite.TRANS_ROT180, x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
        if (up) {
            g.drawImage(handleImage, arrowX, arrowY, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            g.drawRegion(handleImage, 0, 0, handleImage.getWidth(), handleImage.getHeight(), Sprite.TRANS_ROT180, arrowX, targetBottom + arrowOffset, Graphics.LEFT | Graphics.BOTTOM);
        }
        drawTiledLayer(g, x + 8, y, w - 16, 8);
        drawTiledLayer(g, x + 8, y + h - 8, w - 16, 8);
        drawTiledLayer(g, x, y + 8, 8, h - 16);
        drawTiledLayer(g, x + w - 8, y + 8, 8, h - 16);
        g.setColor(0x4c, 0x4c, 0x4c);
        if (up) {
            g.drawLine(x + 8, y, x + w - 8, y);
            g.drawLine(x + 8, y + h - 1, arrowX + 8, y + h - 1);
            g.drawLine(arrowX + 22, y + h - 1, x + w - 8, y + h - 1);
        } else {
            g.drawLine(x + 8, y + h - 1, x + w - 8, y + h - 1);
            g.drawLine(x + 8, y, arrowX, y);
            g.drawLine(arrowX + 16, y, x + w - 8, y);
        }
        g.drawLine(x, y + 8, x, y + h - 8);
        g.drawLine(x + w - 1, y + 8, x + w - 1, y + h - 8);
        AppUtil.getTahoma85Font().setPosition(x + 8, x + w - 8, y);
        AppUtil.getTahoma85Font().bottomLimit = 1000;
        AppUtil.getTahoma85Font().setGraphics(g);
        AppUtil.getTahoma85Font().layoutBytesAt(textBytes, false, 0);
    }

    /**
     * Tiles layerImage every 100 pixels inside the clipped rectangle, then resets the clip to the
     * full screen, so any clip the caller had set is lost.
     */
    public final void drawTiledLayer(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
        for (int i = x; i < x + w; i += 100) {
            for (int j = y; j < y + h; j += 100) {
                graphics.drawImage(layerImage, i, j, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
    }
}
