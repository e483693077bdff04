package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenPainter
{
	public static void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(255, 255, 255);
		g.fillRect(x, y, w, h);
		g.setColor(0, 0, 0);
		g.drawRect(x, y, w, h);
	}

	/**
	 * Clears using AppUtil's stored screen size, not this canvas's size.
	 */
	public static void clearScreen(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
	}

	public static void setHighlightColor(Graphics g) {
		g.setColor(210, 224, 162);
	}

}
