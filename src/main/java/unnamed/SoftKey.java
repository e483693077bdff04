package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rounded soft-key button. Position 0 answers key -6, position 1 and positions above 2 answer
 * key -5, position 2 answers key -7; the {@link SoftKeyListener} is told the position.
 */
public final class SoftKey extends Widget {

    public int align = 0;
    public String label = "";
    public boolean enabled = true;
    public int actionCode = 0;
    public SoftKeyListener softKeyListener = null;
    public int boundsX = 0;
    public int boundsY = 0;
    public int boundsWidth = AppUtil.screenWidth;
    public int boundsHeight = AppUtil.screenHeight;

    public SoftKey(BaseScreen base, int align, String label, SoftKeyListener listener) {
        super(base);
        this.softKeyListener = listener;
        this.align = align;
        this.label = label;
    }

    public final void setBounds(int x, int y, int width, int height) {
        boundsX = x;
        boundsY = y;
        boundsWidth = width;
        boundsHeight = height;
    }

    public final boolean paintContent(Graphics g) {
        // A disabled key paints nothing and returns false, and in onKey it consumes no key.
        if (!enabled) return false;
        int textWidth = AppUtil.getTahomaFont().measureString(label);
        // Height is a sixteenth of the bounds but never less than one Tahoma line, and width adds
        // a boundsWidth/32 margin on each side. With boundsWidth 240, boundsHeight 320 and a line
        // under 20 pixels, height is 20 and width is the text plus 14.
        height = boundsHeight / 16;
        if (height < AppUtil.getTahomaFont().lineHeight) {
            height = AppUtil.getTahomaFont().lineHeight;
        }

        width = textWidth + (boundsWidth / 32) * 2;

        
        // Positions 0 to 2 sit 5 pixels above the bottom edge, inset boundsWidth/24 from the left or
        // the right, or centred. Positions above 2 are only centred and keep the current anchorY.
        if (align < 3) {
            anchorY = boundsY + boundsHeight - height - 5;
            width = textWidth + (boundsWidth / 32) * 2;
            if (align == 0) {
                anchorX = boundsX + boundsWidth / 24;
            } else if (align == 1) {
                anchorX = boundsX + (boundsWidth - width) / 2;
            } else if (align == 2) {
                anchorX = boundsX + boundsWidth - width - boundsWidth / 24;
            }          
        } else {
            anchorX = boundsX + (boundsWidth - width) / 2;
        }
        g.setClip(anchorX, anchorY, width, height);
        g.setColor(98, 98, 98);
        
        g.fillRoundRect(anchorX, anchorY, width, height, 5, 5);
        // The lower half is repainted in a lighter grey through a half-height clip, which gives a
        // two-tone face.
        g.setClip(anchorX, anchorY + height / 2, width, height / 2);
        g.setColor(113, 113, 113);   
        g.fillRoundRect(anchorX, anchorY, width, height, 5, 5);
        
        // The outline reaches anchorX + width and anchorY + height, so the clip grows by one pixel
        // each way to keep those edges.
        g.setClip(anchorX-1, anchorY-1, width+2, height+2);
        g.setColor(0, 0, 0);         
        g.drawRoundRect(anchorX, anchorY, width, height, 5, 5);
        
        AppUtil.getTahomaFont().drawTextAligned(g, label, anchorX,  anchorY , width);
        
        drawFocusRing(g);
        return super.paintContent(g);
    }

   public final boolean onKey(int key) {
        if (!enabled) {
            return false;
        }
        if ((key == -6 && align == 0) || (key == -5 && align == 1) || (key == -7 && align == 2) || (key == -5 && align > 2)) {
            if (softKeyListener != null) {
                softKeyListener.onSelect(align);
            }
            return true;
        }
        return super.onKey(key);
    }
}
