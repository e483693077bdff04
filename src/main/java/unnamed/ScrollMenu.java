/*
 * Popup menu toggled by openKey, drawn as a rounded panel over the right two thirds and lower two
 * thirds of the screen. Up and down move the selection, and updateScrollTarget sets a scroll goal.
 * paintContent approaches that goal 10 px per paint and returns true while frames remain. A row
 * with an entry in subItems opens a submenu. The submenu first widens leftward 10 px per paint,
 * then draws its own scrolling list. Fire reports the selected top-level index to the
 * ItemListener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends Widget {

    /**
     * Flipped only by openKey. While false, every other key goes to the base widget.
     */
    public boolean open = false;
    public int openKey = 0;
    public int selected = 0;
    /**
     * Public flags that freeze the main or the submenu scroll animation in place.
     */
    public boolean scrollLocked = false;
    public boolean subScrollLocked = false;
    /**
     * -1 means no submenu is open. Otherwise it is the highlighted submenu row.
     */
    public int subSelected = -1;
    public int subPanelWidth = 0;
    /**
     * Height of the last fully drawn submenu after clamping. updateSubTarget centres against it.
     */
    public int subPanelHeight = 0;
    /**
     * Screen y of the selected row at its last visible paint. The submenu is centred on it.
     */
    public int selectedItemY = 0;
    private String[] labels = null;
    private String[][] subItems = (String[][]) null;
    private int padX = 0;
    private int cornerRadius = 0;
    private int itemTextWidth = 0;
    private int itemHeight = 0;
    private int panelX = 0;
    private int panelY = 0;
    private int panelWidth = 0;
    private int panelHeight = 0;
    /**
     * Current offset and goal for the main list and for the submenu.
     */
    private int scrollY = 0;
    private int targetScroll = 0;
    private int subScrollY = 0;
    private int subTargetScroll = 0;
    private ItemListener listener = null;

    public ScrollMenu(String[] labels, String[][] subItems,
            int keyEvent, BaseScreen parent, ItemListener listener) {
        super(parent);
        this.listener = listener;

        this.openKey = keyEvent;
        this.labels = labels;
        this.subItems = subItems;
        // On a 240 by 320 screen this gives panelY 108, panelHeight 212, cornerRadius 9 and
        // itemHeight 48, so about four rows fit. It also gives panelX 80, panelWidth 160, padX 6
        // (taken from the height) and itemTextWidth 148.
        int panelHeight = AppUtil.screenHeight / 3;
        this.panelY = AppUtil.screenHeight - 2 * panelHeight;
        this.panelHeight = 2 * panelHeight;
        this.cornerRadius = this.panelHeight / 22;
        this.itemHeight = (2 * panelHeight - 2 * this.cornerRadius) / 4;
        int panelWidth = AppUtil.screenWidth / 3;
        this.panelX = AppUtil.screenWidth - 2 * panelWidth;
        this.panelWidth = 2 * panelWidth;
        this.padX = (2 * (AppUtil.screenHeight / 3) - 2 * this.cornerRadius) / 30;
        this.itemTextWidth = 2 * panelWidth - 2 * this.padX;
    }

    public final boolean paintContent(Graphics g) {
        if (this.subSelected == -1) {

            int y = 0;

            if (!this.open) {
                return false;
            }

            g.setColor(83, 84, 76);
            g.fillRoundRect(this.panelX, this.panelY, this.panelWidth,
                    this.panelHeight, this.padX, this.cornerRadius);

            int itemCount = this.labels.length;
            // The first row starts below the corner radius, shifted up by the scroll offset.
            y = this.panelY + (this.cornerRadius - this.scrollY);
            // Labels are cut to the panel through the text renderer's own clip fields.
            AppUtil.getTahomaFont().clipLeft = this.panelX;
            ((ArabicTextRenderer) AppUtil.getTahomaFont()).clipRight =
                    this.panelX + this.panelWidth;
            ((ArabicTextRenderer) AppUtil.getTahomaFont()).clipTop =
                    this.panelY;
            AppUtil.getTahomaFont().clipBottom = this.panelY +
                    this.panelHeight;

            for (int i = 0; i < itemCount; i++) {

                // Only rows that overlap the panel are drawn. With the example geometry and
                // scrollY 158, rows start at -41 and step by 48. Rows 0 to 2 are skipped and row
                // 3, at y 103, is the first drawn.
                if (y + this.itemHeight >= this.panelY
                        && y < this.panelY + this.panelHeight) {
                    boolean hasSub = false;

                    // A row has a submenu only if subItems reaches its index and holds a non-null
                    // array there. The flag draws the arrow.
                    if (this.subItems != null && this.subItems.length > i) {
                        hasSub = (this.subItems[i] != null) ? true : false;
                    }

                    this.drawItem(g, this.panelX + this.padX,
                            y, this.itemTextWidth,
                            this.itemHeight, this.labels[i],
                            (i == this.selected),
                            hasSub, this.panelX, this.panelY,
                            this.panelWidth, this.panelHeight);
                    if (i == this.selected) {
                        this.selectedItemY = y;
                    }
                }
                y += this.itemHeight;
            }
        } else if (this.subSelected != -1 && this.subItems != null) {
            String[] items = this.subItems[this.selected];
            int subPanelHeight = items.length * this.itemHeight;
            int sy = 0;

            // A submenu taller than the screen minus 30 px is clamped and placed at y 15.
            // Otherwise it is centred on the selected row and moved to keep 15 px margins at the
            // bottom and the top.
            if (subPanelHeight > AppUtil.screenHeight - 30) {
                subPanelHeight = AppUtil.screenHeight - 30;
                sy = 15;
            } else {
                // Example: three items of 48 px give 144. With selectedItemY 250 on a 320 px
                // screen, sy is 178, then 161 to keep the bottom margin.
                sy = this.selectedItemY - subPanelHeight / 2;
                if (sy + subPanelHeight > AppUtil.screenHeight - 15) {
                    sy = AppUtil.screenHeight - 15 - subPanelHeight;
                }
                if (sy < 15) {
                    sy = 15;
                }
            }

            // The slide-in draws an empty panel whose right edge stays at 10 + panelWidth and
            // which widens by 10 px each paint. With panelWidth 160 that takes 16 paints before
            // the items appear. Returning here skips the main scroll step.
            if (this.subPanelWidth < this.panelWidth) {
                int x = this.panelWidth - this.subPanelWidth;
                g.setClip(10 + x, sy, this.subPanelWidth, subPanelHeight);
                g.setColor(83, 84, 76);

                g.fillRoundRect(10 + x, sy, this.subPanelWidth,
                        subPanelHeight, this.padX, this.cornerRadius);

                this.subPanelWidth += 10;

                if (this.subPanelWidth >= this.panelWidth) {
                    this.subPanelWidth = this.panelWidth;
                }
                return true;
            } else {
                int y = 0;

                g.setClip(10, sy, this.panelWidth, subPanelHeight);
                g.setColor(83, 84, 76);

                g.fillRoundRect(10, sy, this.panelWidth,
                        subPanelHeight, this.padX, this.cornerRadius);
                int itemCount = items.length;
                y = sy + (this.cornerRadius - this.subScrollY);
                AppUtil.getTahomaFont().clipLeft = 10;
                ((ArabicTextRenderer) AppUtil.getTahomaFont()).clipRight = 10
                        + this.panelWidth;
                ((ArabicTextRenderer) AppUtil.getTahomaFont()).clipTop = sy;
                AppUtil.getTahomaFont().clipBottom = sy +
                        subPanelHeight;
                g.setColor(145, 147, 131);
                
                // Stored so updateSubTarget centres against the clamped height that was actually
                // drawn.
                this.subPanelHeight = subPanelHeight;
                g.drawRoundRect(10, sy, this.panelWidth - 1,
                        subPanelHeight - 1, this.padX, this.cornerRadius);

                for (int i = 0; i < itemCount; i++) {
                    if (y + this.itemHeight >= sy
                            && y < sy + subPanelHeight) {
                        this.drawItem(g, 10 + this.padX,
                                y, this.itemTextWidth,
                                this.itemHeight, items[i],
                                (i == this.subSelected),
                                false, 10, sy,
                                this.panelWidth, subPanelHeight);
                    }
                    y += this.itemHeight;
                }

                // Takes one step and returns at once, so the main list's scroll waits until the
                // submenu's has settled.
                if (!this.subScrollLocked) {
                    if (this.subTargetScroll > this.subScrollY) {
                        this.subScrollY += 10;
                        if (this.subTargetScroll < this.subScrollY) {
                            this.subScrollY = this.subTargetScroll;
                        }
                        return true;
                    }
                    if (this.subTargetScroll < this.subScrollY) {
                        this.subScrollY -= 10;
                        if (this.subTargetScroll > this.subScrollY) {
                            this.subScrollY = this.subTargetScroll;
                        }
                        return true;
                    }
                }
            }
        }

        boolean state = false;
        // With targetScroll 158 and scrollY 0, sixteen paints get there, the last one clamped from
        // 160 back to 158.
        if (!this.scrollLocked) {
            if (this.targetScroll > this.scrollY) {
                this.scrollY += 10;
                if (this.targetScroll < this.scrollY) {
                    this.scrollY = this.targetScroll;
                }
                state = true;
            } else if (this.targetScroll < this.scrollY) {
                this.scrollY -= 10;
                if (this.targetScroll > this.scrollY) {
                    this.scrollY = this.targetScroll;
                }
                state = true;
            } 
        }

        // A submenu that is still widening also asks for another frame.
        if (this.subSelected != -1 && this.subPanelWidth < this.panelWidth) {
            state = true;
        }
        return state;
    }

    public final boolean onKey(int keyCode) {
        // Works in both states, and either way no submenu is open afterwards.
        if (keyCode == this.openKey) {
            this.open = !this.open;
            // Closing the menu closes its submenu too.
            this.subSelected = -1;
            this.repaint();
            return true;
        }

        if (!this.open) {
            return super.onKey(keyCode);
        }

        if (this.subSelected != -1) {
            // While a submenu is open, -4 closes it, and -1 and -2 move within it with
            // wrap-around.
            if (keyCode == -4) {

                this.subSelected = -1;
                this.repaint();
                return true;
            }
            if (keyCode == -1) {
                this.subSelected--;
                if (this.subItems != null && this.subSelected == -1) {
                    this.subSelected = this.subItems[this.selected].length - 1;
                }
                this.updateSubTarget();
                this.repaint();
                return true;
            }
            if (keyCode == -2) {
                this.subSelected++;
                if (this.subItems != null && this.subSelected >= this.subItems[this.selected].length) {
                    this.subSelected = 0;
                }
                this.updateSubTarget();
                this.repaint();
                return true;
            }
            // Reports the top-level index. The chosen submenu row stays in the public subSelected
            // field.
            if (keyCode == -5) {
                this.listener.onAction(this.selected);
                return true;
            }
        }
        // Keys that the submenu branch does not handle fall through to here and act on the main
        // list, even with the submenu open.
        if (keyCode == -1) {
            this.selected--;
            if (this.selected == -1) {
                this.selected = this.labels.length - 1;
            }
            this.updateScrollTarget();
            this.repaint();
            return true;
        }
        if (keyCode == -2) {
            this.selected++;
            if (this.selected >= this.labels.length) {
                this.selected = 0;
            }
            this.updateScrollTarget();
            this.repaint();
            return true;
        }
        // A row within subItems opens its submenu when it has one. Here the listener is reached
        // only for rows beyond subItems, or for any row when subItems is null.
        if (keyCode == -5) {
            if (this.subItems != null && this.selected < this.subItems.length) {
                if (this.subItems[this.selected] != null) {
                    this.subSelected = 0;
                    // Resetting to 0 restarts the slide-in animation, and the new submenu starts
                    // scrolled to its top.
                    this.subPanelWidth = 0;
                    this.subScrollY = 0;
                    this.subTargetScroll = 0;
                }
            } else {
                this.listener.onAction(this.selected);
            }
            this.repaint();
            return true;
        }
        // Opens a submenu the same way as fire but never calls the listener. Other rows pass the
        // key on.
        if (keyCode == -3) {
            if (this.subItems != null && this.selected < this.subItems.length) {
                if (this.subItems[this.selected] != null) {
                    this.subSelected = 0;
                    this.subPanelWidth = 0;
                    this.subScrollY = 0;
                    this.subTargetScroll = 0;
                    this.repaint();
                    return true;
                }
            }
        }
        return super.onKey(keyCode);
    }

    /**
     * Paints one row clipped to its container (cX, cY, cW, cH). In order it draws the background,
     * a separator 3 px above the bottom and inset 5 px each side, the orange highlight when
     * selected, an arrow when the row has a submenu, then the label.
     */
    private void drawItem(Graphics g, int x, int y, int w,
            int h, String label, boolean highlighted,
            boolean hasSub, int cX, int cY, int cW, int cH) {
        g.setClip(cX, cY, cW, cH);
        g.setColor(83, 84, 76);
        g.fillRect(x, y, w, h);
        g.setColor(107, 108, 100);
        g.drawLine(x + 5, y + h - 3, x + w - 5, y + h - 3);

        if (highlighted) {
            g.setColor(253, 152, 10);
            g.fillRoundRect(x, y, w, h, 10, 10);

            // darker lower half, clipped to the visible panel
            g.setColor(233, 115, 0);
            int lowerTop = y + h / 2;
            int oh = h / 2;
            // Example: y 100 and h 48 give a lower half from 124 to 148. If the container ends at
            // 130, it is cut to 6 px. A half that starts above cY is trimmed to begin at cY.
            if (lowerTop < cY + cH) {
                if (lowerTop + oh > cY + cH) {
                    oh = cY + cH - lowerTop;
                }
                if (lowerTop < cY) {
                    final int lowerBottom = lowerTop + oh;
                    lowerTop = cY;
                    oh = lowerBottom - lowerTop;
                }
                g.setClip(x, lowerTop, w, oh);
                g.fillRoundRect(x, y, w, h, 10, 10);
            }
        }

        final int lineHeight = AppUtil.getTahomaFont().lineHeight;
        // Centres the text line in the row: itemHeight 48 and lineHeight 16 give 16.
        final int textOffset = (this.itemHeight - lineHeight) / 2;
        if (hasSub) {
            g.setColor(255, 255, 255);
            this.clipToScreen(g);
            // A left-pointing triangle, 10 px wide and 10 px tall, placed padX in from the
            // container's left edge and centred on the row.
            final int arrowX = cX + this.padX;
            final int arrowY = y + h / 2;
            g.fillTriangle(arrowX, arrowY, arrowX + 10, arrowY - 5, arrowX + 10, arrowY + 5);
        }
        AppUtil.getTahomaFont().drawTextAligned(g, label, x, y + textOffset, w);
    }

    /**
     * Aims to centre the selected row. With itemHeight 48 and panelHeight 212, row 5 gives 240 -
     * 82 = 158. The goal is capped at list height minus panel height plus 10, so in an 8-row list
     * row 7 gets 182 instead of 254. Rows near the top clamp to 0.
     */
    private void updateScrollTarget() {
        this.targetScroll = this.selected * this.itemHeight
                - (this.panelHeight - this.itemHeight) / 2;
        final int listHeight;
        if ((listHeight = this.labels.length * this.itemHeight) - this.panelHeight
                < this.targetScroll) {
            this.targetScroll = listHeight - this.panelHeight + 10;
        }
        if (this.targetScroll < 0) {
            this.targetScroll = 0;
        }
    }

    /**
     * Applies the same rule to the submenu using subPanelHeight. Before the submenu's first full
     * paint, that field still holds the previous submenu's height, or 0.
     */
    private void updateSubTarget() {
        if (this.subItems == null) {
            return;
        }
        this.subTargetScroll = this.subSelected * this.itemHeight
                - (this.subPanelHeight - this.itemHeight) / 2;
        final int listHeight;
        if ((listHeight = this.subItems[this.selected].length * this.itemHeight)
                - this.subPanelHeight < this.subTargetScroll) {
            this.subTargetScroll = listHeight - this.subPanelHeight + 10;
        }
        if (this.subTargetScroll < 0) {
            this.subTargetScroll = 0;
        }
    }
}
