package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Panel that slides along an arc. state is 0 when hidden, 1 while opening, 3 when open and 2 while
 * closing.
 */
public class SlidingPanel extends Widget
{
	public int panelWidth = 200;
	public int panelHeight = 100;
	public double slideOffset = 0.0;
	public int screenHeight = 0;
	public double slideSpeed = 0.0;
	public int panelX = 0;
	public int panelY = 0;
	public int state = 0;
	public Image darkImage = null;

	public SlidingPanel(BaseScreen parent) {
		super(parent);
		panelWidth = AppUtil.screenWidth - 10;
		panelHeight = AppUtil.screenHeight - 50;
		screenHeight = AppUtil.screenHeight;
		// Starts fully off the left edge, clamped to -screenHeight. For 240x320, panelWidth is 230
		// and the offset is -115-120 = -235.
		slideOffset = -(panelWidth / 2) - (AppUtil.screenWidth / 2);
		if (slideOffset < -screenHeight) {
			slideOffset = -screenHeight;
		}
		// Integer arithmetic: (320 - 115) / 4 = 51 per frame.
		slideSpeed = (screenHeight - panelWidth / 2) / 4;
	}

	public final Image getDarkImage() {
		try {
			if (this.darkImage == null) {
				this.darkImage = ImageLoader.loadImage("/DarkLayer.SCI");
			}
			return this.darkImage;
		} catch (Exception e) {
			return null;
		}
	}

	public final boolean paintContent(Graphics g) {
		// The clip is reset so clips left by earlier widgets do not cut the overlay.
		g.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
		if (state == 0) {
			return false;
		}
		// tile the dark overlay over the whole screen
		for (int x = 0; x < AppUtil.screenWidth; x += this.getDarkImage().getWidth()) {
			for (int y = 0; y < AppUtil.screenHeight; y += this.getDarkImage().getHeight()) {
				g.drawImage(this.getDarkImage(), x, y, Graphics.LEFT | Graphics.TOP);
			}
		}
		double offset = slideOffset;
		// Clamping keeps the square root argument non-negative.
		if (offset < -screenHeight) {
			offset = -screenHeight;
		}
		if (offset > screenHeight) {
			offset = screenHeight;
		}
		// the panel moves along a circular arc while sliding
		double root = Math.sqrt(screenHeight * screenHeight - offset * offset);
		// At offset 0 the panel is centred. At -235 with height 320, root is about 217, giving y
		// of about 263.
		double y = AppUtil.screenHeight / 2 + (screenHeight - root);
		drawPanel(g, (int) offset + (AppUtil.screenWidth / 2), (int) y);
		if (state == 1) {
			if (slideOffset == 0.0) {
				state = 3;
				return false;
			}
			// Snaps to 0 when within one step so that state 1 reaches 3.
			if (Math.abs(slideOffset) < slideSpeed) {
				slideOffset = 0.0;
				return true;
			}
			slideOffset += slideSpeed;
			return true;
		}
		if (this.state == 2) {
			// Closing ends once the panel is past the right edge. Returning true gives one more
			// repaint without it.
			if (slideOffset >= AppUtil.screenWidth / 2 + panelWidth/2) {
				state = 0;
				return true;
			}
			slideOffset += slideSpeed;
			return true;
		}
		return super.paintContent(g);
	}

	public void drawPanel(Graphics g, int cx, int cy) {
	}

	public final void open() {
		slideOffset = -(panelWidth / 2) - (AppUtil.screenWidth / 2);
		if (slideOffset < -screenHeight) {
			slideOffset = -screenHeight;
		}
		this.state = 1;
		this.repaint();
	}

	public final void close() {
		this.state = 2;
		this.repaint();
	}

	public boolean onKey(int keyCode) {
		// Only codes -6, -7 and -5 close the panel; every other key goes to super.
		if ((keyCode != -6) && (keyCode != -7) && (keyCode != -5)) {
			return super.onKey(keyCode);
		}
		close();
		return true;
	}

	public void releaseImage() {
		this.darkImage = null;
	}

	public final void reset() {
		this.state = 0;
	}

}
