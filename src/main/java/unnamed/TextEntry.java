/*
 * Implements a multi-tap text field for a phone keypad. Key presses pick entries from a 12-row key
 * map and store byte codes in a fixed buffer, which is painted through the shared font with a
 * blinking cursor and a strip of candidates for the pressed key. A Timer calls tick every 100 ms
 * to blink the cursor and, after 20 idle ticks, closes the strip so the next press of the same key
 * starts a new character. cycleMode and setMode rebuild the map through loadKeyMap and then call
 * updateState on the linked EntryField, which frames the entry, forwards keys and swaps between
 * three keyboard states by mode.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class TextEntry extends Widget {
	/**
	 * Twelve rows indexed by keyToRowIndex (0..9 for the digit keys, 10 for #, 11 for *); each row
	 * is a list of byte codes that ends at the first 0 entry.
	 */
	public byte[][] keyMap;
	/**
	 * Holds the entered codes; only the first length bytes count, and nothing bounds length except
	 * maxLength.
	 */
	public byte[] buffer;
	/**
	 * Position inside the active row of the candidate currently shown in the last buffer slot.
	 */
	public int cycleIndex;
	public int length;
	/**
	 * Row of the key being cycled, or -1 when no candidate strip is open.
	 */
	public int activeKeyRow;
	/**
	 * Counts 100 ms ticks since the last committed key; tick closes the strip when it reaches
	 * exactly 20.
	 */
	public int idleTicks;

	/**
	 * Empty hook that tick calls when the idle limit is hit; subclasses can override it.
	 */
	public void onIdleTimeout() { }
	/**
	 * 0 means no limit; any other value caps length and turns on the counter drawn above the
	 * field.
	 */
	public int maxLength;
	public Timer timer;
	/**
	 * When set, a letter typed at the start of the buffer or after byte 50 is shifted into the
	 * upper range.
	 */
	public boolean capitalize;
	public boolean inputEnabled;
	public boolean showModeLabel;
	/**
	 * Chooses the key-map branch in loadKeyMap, the text direction in paintContent and the
	 * keyboard state in EntryField.updateState.
	 */
	public int mode;
	public boolean upperCase;
	/**
	 * Set in loadKeyMap from the platform property and decides which of rows 0 and 11 get which
	 * codes in modes 1 and 2.
	 */
	public boolean useAltKeymap;
	public boolean cursorVisible;
	public int blinkTick;
	public boolean skipLetterMode;
	public boolean skipAbcMode;
	public boolean skipNumMode;
	
	public static ArabicTextRenderer getFont() { return AppUtil.getDefaultFont(); }
	public EntryField screen;

	public TextEntry(BaseScreen parent) {
		super(parent);
		keyMap = new byte[12][14];
		buffer = new byte[1000];
		cycleIndex = 0;
		length = 0;
		activeKeyRow = -1;
		idleTicks = 0;
		maxLength = 0;
		capitalize = true;
		inputEnabled = true;
		showModeLabel = true;
		mode = 0; // 0=Arabic letters 1=Latin 2=digits
		upperCase = false;
		useAltKeymap = false;
		cursorVisible = false;
		blinkTick = 0;
		skipLetterMode = false;
		skipAbcMode = false;
		skipNumMode = false;
		visible = true;
		// The timer thread runs tick concurrently with key handling, which is why tick and
		// handleKey are synchronized; dispose must cancel it to stop the thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public final void run() { tick(); }
		}, 0, 100);
		anchorX = 10;
		anchorY = 10;
		width = 200;
		height = 20;
		buffer[0] = 0;
		buffer[1] = 0;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 0;
		buffer[5] = 0;
		buffer[6] = 0;
		buffer[7] = 0;
		loadKeyMap();
	}

	/**
	 * Rebuilds keyMap for the current mode. It reads the microedition.platform property and
	 * branches on its first four lowercase characters. Mode 0 copies literal tables into rows 1..9
	 * and then fills rows 0, 10 and 11. Modes 1 and 2 write fixed codes, optionally shifted to
	 * upper case. Entries past the written ones keep whatever an earlier call left.
	 */
	private void loadKeyMap() {
		String platform = System.getProperty("microedition.platform").toLowerCase().substring(0, 4);
		if (platform.compareTo("sony") == 0) useAltKeymap = false; else useAltKeymap = true;
		if (mode == 0) {
			if (platform.compareTo("sony") == 0) {
				useAltKeymap = false;
				char[][] map = {
						{71,89,90,65,0},
						{6,7,8,9,76,0},
						{1,2,3,4,5,32,33,77,0},
						{19,20,21,22,78,0,0},
						{15,16,17,18,79,0,0},
						{10,11,12,13,14,80,0},
						{30,32,38,41,43,37,45,44,81,0},
						{28,29,31,82,0,0},
						{23,24,25,26,27,83}
				};
				// Table row x goes to keyMap row x+1, so the first table row belongs to key 1; key
				// 0 is filled separately below.
				for (int x = 0; x < map.length; x++) {
					for (int n = 0; n < map[x].length; n++) {
						keyMap[x+1][n] = (byte) map[x][n];
					}
				}
				
				char[] zeroKeyMap = {69, 71, 90, 114, 62, 63, 87, 118, 86, 88, 74, 0};
				for (int n = 0; n < zeroKeyMap.length; n++)
					keyMap[0][n] = (byte) zeroKeyMap[n];
				char[] poundKeyMap = {50, 46, 47, 48, 61, 0, 0};
				for (int n = 0; n < poundKeyMap.length; n++)
					keyMap[10][n] = (byte) poundKeyMap[n];
				char[] starKeyMap = {72, 73, 71, 69, 87, 0};
				for (int n = 0; n < starKeyMap.length; n++)
					keyMap[11][n] = (byte) starKeyMap[n];
			} else {
				useAltKeymap = true;
				char[][] map = {
					{72, 89, 84, 34, 110, 75,0},
					{2, 3, 4, 41, 5, 76,0},
					{1,43,37,33,44,45,38,77,0},
					{15, 16, 17, 18, 78, 0,0},
					{10, 11, 12, 13, 14, 79,0},
					{6, 7, 8, 9, 80, 0,0},
					{29,30,31,32,81,0,0,0,0,0},
					{23, 24, 25, 26, 27, 28,82,0},
					{19, 20, 21, 22, 83, 0,0,0,0}
				};
				for (int x = 0; x < map.length; x++) {
					for (int n = 0; n < map[x].length; n++) {
						keyMap[x+1][n] = (byte) map[x][n];
					}
				}
				
				char[] zeroKeyMap = {50, 74, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				for (int n = 0; n < zeroKeyMap.length; n++)
					keyMap[0][n] = (byte) zeroKeyMap[n];
				char[] poundKeyMap = {47, 48, 68, 0, 0};
				for (int n = 0; n < poundKeyMap.length; n++)
					keyMap[10][n] = (byte) poundKeyMap[n];
				char[] starKeyMap = {49, 54, 51, 61, 0, 0, 0, 0};
				for (int n = 0; n < starKeyMap.length; n++)
					keyMap[11][n] = (byte) starKeyMap[n];
			}
		} else {
			keyMap[1][0] = -61;
			keyMap[1][1] = -66;
			keyMap[1][2] = -44;
			keyMap[1][3] = -65;
			keyMap[1][4] = -45;
			keyMap[1][5] = -63;
			keyMap[1][6] = -62;
			keyMap[1][7] = -49;
			keyMap[1][8] = -51;
			keyMap[1][9] = -60;
			keyMap[1][10] = -59;
			keyMap[1][11] = -75;
			keyMap[1][12] = 0;
			keyMap[1][13] = 0;
			keyMap[2][0] = -128;
			keyMap[2][1] = -127;
			keyMap[2][2] = -126;
			keyMap[2][3] = -74;
			keyMap[2][4] = 0;
			keyMap[2][5] = 0;
			keyMap[2][6] = 0;
			keyMap[3][0] = -125;
			keyMap[3][1] = -124;
			keyMap[3][2] = -123;
			keyMap[3][3] = -73;
			keyMap[3][4] = 0;
			keyMap[3][5] = 0;
			keyMap[3][6] = 0;
			keyMap[3][7] = 0;
			keyMap[3][8] = 0;
			keyMap[4][0] = -122;
			keyMap[4][1] = -121;
			keyMap[4][2] = -120;
			keyMap[4][3] = -72;
			keyMap[4][4] = 0;
			keyMap[4][5] = 0;
			keyMap[4][6] = 0;
			keyMap[5][0] = -119;
			keyMap[5][1] = -118;
			keyMap[5][2] = -117;
			keyMap[5][3] = -71;
			keyMap[5][4] = 0;
			keyMap[5][5] = 0;
			keyMap[5][6] = 0;
			keyMap[6][0] = -116;
			keyMap[6][1] = -115;
			keyMap[6][2] = -114;
			keyMap[6][3] = -70;
			keyMap[6][4] = 0;
			keyMap[6][5] = 0;
			keyMap[6][6] = 0;
			keyMap[7][0] = -113;
			keyMap[7][1] = -112;
			keyMap[7][2] = -111;
			keyMap[7][3] = -110;
			keyMap[7][4] = -69;
			keyMap[7][5] = 0;
			keyMap[7][6] = 0;
			keyMap[7][7] = 0;
			keyMap[7][8] = 0;
			keyMap[7][9] = 0;
			keyMap[8][0] = -109;
			keyMap[8][1] = -108;
			keyMap[8][2] = -107;
			keyMap[8][3] = -68;
			keyMap[8][4] = 0;
			keyMap[8][5] = 0;
			keyMap[8][6] = 0;
			keyMap[8][7] = 0;
			keyMap[9][0] = -106;
			keyMap[9][1] = -105;
			keyMap[9][2] = -104;
			keyMap[9][3] = -103;
			keyMap[9][4] = -67;
			keyMap[9][5] = 0;
			keyMap[9][6] = 0;
			keyMap[9][7] = 0;
			keyMap[9][8] = 0;
			if (upperCase) {
				// Only the letters 128..153 of rows 2..9 are shifted by 26 into the uppercase range,
				// for example -128 (128) to -102 (154). Codes from 180, row 1 and the keys 0, # and *
				// keep their entries.
				for (int x = 2; x < 10; x++) {
					for (int y = 0; y < 13; y++) {
						if (keyMap[x][y] + 256 < 180 && keyMap[x][y] != 0) {
							keyMap[x][y] = (byte) (keyMap[x][y] + 26);
						}
					}
				}
			}
			keyMap[10][0] = 69;
			keyMap[10][1] = 74;
			keyMap[10][2] = -76;
			keyMap[10][3] = 0;
			keyMap[10][4] = 0;
			if (!useAltKeymap) {
				keyMap[0][0] = 69;
				keyMap[0][1] = 74;
				keyMap[0][2] = -76;
				keyMap[0][3] = 0;
				keyMap[0][4] = 0;
				keyMap[0][5] = 0;
				keyMap[0][6] = 0;
				keyMap[0][7] = 0;
				keyMap[0][8] = 0;
				keyMap[0][9] = 0;
				keyMap[0][10] = 0;
				keyMap[0][11] = 0;
				keyMap[11][0] = 50;
				keyMap[11][1] = 61;
				keyMap[11][2] = 68;
				keyMap[11][3] = 0;
				keyMap[11][4] = 0;
				keyMap[11][5] = 0;
				keyMap[11][6] = 0;
				keyMap[11][7] = 0;
			} else {
				keyMap[11][0] = 69;
				keyMap[11][1] = 74;
				keyMap[11][2] = -49;
				keyMap[11][3] = 0;
				keyMap[11][4] = 0;
				keyMap[11][5] = 0;
				keyMap[11][6] = 0;
				keyMap[11][7] = 0;
				keyMap[11][8] = 0;
				keyMap[11][9] = 0;
				keyMap[11][10] = 0;
				keyMap[11][11] = 0;
				keyMap[0][0] = 50;
				keyMap[0][1] = 61;
				keyMap[0][2] = 68;
				keyMap[0][3] = -76;
				keyMap[0][4] = 0;
				keyMap[0][5] = 0;
				keyMap[0][6] = 0;
				keyMap[0][7] = 0;
			}
		}
		
	}

	private void drawIndicator(Graphics g) {
		drawModeLabel(g, mode);
	}
	
	/**
	 * Draws a 40 px white rounded box at the top-right corner just above the field and writes a
	 * short label for the mode in it; mode 1 shows one of three case labels chosen from upperCase
	 * and capitalize.
	 */
	private void drawModeLabel(Graphics g, int m) {
		final int w = 40;
		int x = anchorX + this.width - w;
		int y = anchorY - 13;
		g.setColor(255, 255, 255);
		g.fillRoundRect(x, y + 2, w, 11, 5, 5);
		if (m == 0) {
			byte[] b = getFont().encodeText("ا ب پ");
			AppUtil.getTahoma85Font().drawBytesAt(b, x, x + w, y, g);
		} else if (m == 1) {
			String label;
			if (upperCase) label = "ABC"; else if (!capitalize) label = "abc"; else label = "Abc";
			byte[] b = getFont().encodeText(label);
			AppUtil.getTahoma85Font().drawBytesAt(b, x, x + w, y, g);
		} else {
			byte[] b = getFont().encodeText("123");
			AppUtil.getTahoma85Font().drawBytesAt(b, x, x + w, y, g);
		}
	}
	
	/**
	 * Draws the entry and returns false, or true at once when the buffer has been released by
	 * dispose. Mode 0 anchors text at the right edge with the cursor to its left; modes 1 and 2
	 * anchor it at the left with the cursor after it.
	 */
	public boolean paintContent(Graphics g) {
		if (showModeLabel && this.visible) drawIndicator(g);
		getFont().highlightChars = null;
		getFont().setGraphics(g);
		if (buffer == null) return true;
		// A trailing byte 50 adds 5 px, matching the fixed width measureKey gives it.
		int strWidth = getFont().measureWidth(buffer, length);
		if (length > 0 && buffer[length-1] == 50) strWidth += 5;
		g.setColor(100, 100, 100);
		byte[] text = this.buffer;
		// chop text
		if (strWidth > width - 10) {
			String decoded = getFont().decodeBytes(buffer);
			strWidth = width - 10;
			String chop = "";
			int w = 0;
			int n = length - 1;
			String old = chop;
			byte[] chopBytes = getFont().encodeText(chop);
			w = getFont().measureWidth(chopBytes, chopBytes.length);
			while (w < (this.width - 10)) {
				old = chop;
				chop = decoded.charAt(n) + chop;
				n--;
				chopBytes = getFont().encodeText(chop);
				w = getFont().measureWidth(chopBytes, chopBytes.length);
			}
			text = getFont().encodeText(old);
		}
		if (mode == 0) {
			getFont().setPosition(anchorX, anchorX + this.width, anchorY);
			if (this.visible && cursorVisible) g.drawLine(anchorX + this.width - strWidth - 1, anchorY + 3, anchorX + this.width - strWidth - 1, anchorY + this.height - 3);
		} else if (mode == 1 || mode == 2) {
			getFont().setPosition(anchorX, anchorX + strWidth, anchorY);
			if (this.visible && cursorVisible) g.drawLine(anchorX + strWidth + 1, anchorY + 3, anchorX + strWidth + 1, anchorY + this.height - 3);
		}
		// The candidate strip and the length counter are drawn after the text, with the font's
		// bottom limit set to the field's lower edge.
		getFont().bottomLimit = anchorY + this.height;
		g.setColor(0, 0, 0);
		getFont().layoutBytes(text, false, 0, 0);
		g.setColor(255, 247, 207);
		drawCandidates(g, anchorY);
		if (maxLength != 0) {
			AppUtil.getTahoma85Font().drawTextAligned(g, length + " از " + maxLength, anchorX, anchorY - 12, anchorX + 50);
		}
		return false;
	}

	/**
	 * Byte 50 gets a fixed 5 px width; any other code is measured by the font using a count of 1,
	 * so the trailing 0 in the array is ignored.
	 */
	public int measureKey(int[] candidate) {
		if (candidate[0] == 50) return 5;
		return getFont().measureIntCodes(candidate, 1);
	}

	/**
	 * Draws the candidate strip for activeKeyRow just below the field. The first pass sums the
	 * entry widths with 3 px gaps to size the rounded box. The second pass walks the row again,
	 * stopping at the first 0, and highlights the entry at cycleIndex.
	 */
	public final void drawCandidates(Graphics g, int y) {
		if (activeKeyRow == -1) return;
		// measure total width
		int entryWidth = 0;
		for (int n = 0; n < 12; n++) {
			if (activeKeyRow < 0) return;
			if (entryWidth != 0) entryWidth += 3;
			int[] candidate = new int[2];
			candidate[0] = keyMap[activeKeyRow][n];
			if (candidate[0] == 0) break;
			candidate[1] = 0;
			entryWidth += measureKey(candidate);
		}
		g.setColor(221, 252, 162);
		if (mode == 0) {
			g.fillRoundRect(anchorX + this.width - entryWidth, y + this.height + 1, entryWidth, 18, 4, 4);
		} else {
			g.fillRoundRect(anchorX, y + this.height + 1, entryWidth, 18, 4, 4);
		}
		g.setColor(186, 251, 60);
		if (mode == 0) {
			g.drawRoundRect(anchorX + this.width - entryWidth, y + this.height + 1, entryWidth, 18, 4, 4);
		} else {
			g.drawRoundRect(anchorX, y + this.height + 1, entryWidth, 18, 4, 4);
		}
		// x is the right edge of the current entry counted from the strip's start. For widths 8
		// and 6, x becomes 8 and then 8+3+6=17, so the second entry starts at 11; in mode 0 the
		// same offsets are measured leftwards from the field's right edge.
		int n = 0;
		int x = 0;
		while (n < 12) {
			if (activeKeyRow < 0) break;
			if (activeKeyRow >= keyMap.length) break;
			if (keyMap[activeKeyRow].length <= n) break;
			if (x != 0) x += 3;
			int[] candidate = new int[2];
			candidate[0] = keyMap[activeKeyRow][n];
			if (candidate[0] == 0) break;
			candidate[1] = 0;
			int m = measureKey(candidate);
			x += m;
			if (n == cycleIndex) {
				g.setColor(255, 144, 10);
				if (mode == 0) {
					g.fillRoundRect(anchorX + this.width - x, y + this.height, m, 18, 4, 4);
				} else {
					g.fillRoundRect(anchorX + x - m, y + this.height, m, 18, 4, 4);
				}
			}
			drawCandidate(candidate, g, x-m, m, y);
			n++;
		}
	}

	/**
	 * Sets the font's position so the candidate sits at the offset drawCandidates computed,
	 * mirrored from the right edge in mode 0. It then passes the one-code array to the font
	 * together with the graphics context.
	 */
	public void drawCandidate(int[] candidate, Graphics g, int x, int w, int y) {
		if (mode == 0) {
			getFont().setPosition(anchorX, anchorX + this.width - x, y + this.height + 1);
		} else {
			getFont().setPosition(anchorX, anchorX + x + w, y + this.height + 1);
		}
		getFont().bottomLimit = y + this.height + 50;
		g.setColor(0, 0, 0);
		getFont().setGraphics(g);
		getFont().measureIntArray(candidate, false);
	}

	/**
	 * Returns true when the key was consumed. Delete (-8) is still accepted while input is
	 * disabled. Digit, # and * keys cycle through keyMap rows; other keys are translated and
	 * appended directly.
	 */
	public final synchronized boolean handleKey(int key) {
		if (!inputEnabled && key != -8) return false;
		if (key == Canvas.KEY_STAR) {
			cycleMode();
			return true;
		}
		if (mode == 2) {
			// In mode 2 a digit key is stored as its key code plus 26, with no candidate strip;
			// KEY_NUM5 (53) becomes byte 79.
			if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
				if (maxLength != 0 && length + 1 > maxLength) return true;
				buffer[length] = (byte) (key + 26);
				length++;
				return true;
			}
			if (key == -8 || key == 8) {
				if (length <= 0) {
					length = 0;
					return false;
				}
				buffer[length - 1] = 0;
				length--;
				activeKeyRow = -1;
				inputEnabled = true;
				return true;
			}
		}
		// Delete returns false on an empty buffer and re-enables input after removing a character.
		// It closes the candidate strip, so the next press types a new character.
		if (key == -8 || key == 8) {
			if (length <= 0) {
				length = 0;
				return false;
			}
			buffer[length - 1] = 0;
			length--;
			activeKeyRow = -1;
			inputEnabled = true;
			return true;
		}
		// Keys other than the keypad's digits, # and * end up here; -3 and -4 only close an open
		// strip and return false when none is open.
		if (key != Canvas.KEY_POUND && key != Canvas.KEY_STAR && (key < Canvas.KEY_NUM0 || key > Canvas.KEY_NUM9)) {
			if (key == -3 || key == -4) {
				if (activeKeyRow == -1) return false;
				activeKeyRow = -1;
				cycleIndex = 0;
				idleTicks = 0;
				return true;
			}
			if (mode == 1 ) { // Latin
				// Mode 1 maps ASCII letters straight to codes: 'A' (65) becomes 154, 'a' (97)
				// becomes 128.
				if (key >= 65 && key <= 90) {
					appendByte(key + 89);
					return true;
				} else if (key >= 97 && key <= 122) {
					appendByte(key + 31);
					return true;
				}
				return false;
			}
			// modes 0 and 2: map the typed character
			if (key >= 97 && key <= 122) {
				appendByte(charToLetterCode(key - 32));
				return true;
			}
			int x = charToLetterCode(key);
			if (x > 0) {
				appendByte(x);
				return true;
			}
			return false;
		}
		// Multi-tap: the same key pressed again while its strip is open overwrites the last byte
		// with the next entry. Pressing 2 twice stores keyMap[2][0] with length 1, then cycleIndex
		// 1 and length back to 0 before storing keyMap[2][1], leaving length 1.
		int row = keyToRowIndex(key);
		if (activeKeyRow == -1) {
			if (maxLength != 0 && length + 1 > maxLength) {
				return true;
			}
		} else {
			// At the length limit, cycling the open row is still allowed because it replaces a
			// byte, but a different key only closes the strip.
			if (maxLength != 0 && length + 1 > maxLength && activeKeyRow != row) {
				activeKeyRow = -1;
				return true;
			}
		}
		if (activeKeyRow == row) {
			cycleIndex += 1;
			length -= 1;
		} else {
			cycleIndex = 0;
		}
		// Reaching a 0 entry wraps the cycle back to the first entry of the row.
		if (keyMap[row][cycleIndex] == 0) cycleIndex = 0;
		activeKeyRow = row;
		buffer[length] = keyMap[row][cycleIndex];
		boolean upper = false;
		// A new sentence is assumed at the start of the buffer or after byte 50, and only such
		// positions are capitalized.
		if (length > 0) {
			if (buffer[length - 1] == 50) {
				upper = true;
			}
		} else if (length == 0) { // beginning
			upper = true;
		}
		if (capitalize && upper) {
			// Adding 256 reads the signed byte as unsigned: -128 gives 128, inside the 128..153
			// range, so it is shifted by 26 to 154.
			int c = buffer[length] + 256;
			if (c >= 128 && c <= 153) {
				buffer[length] = (byte) (buffer[length] + 26);
			}
		}
		idleTicks = 0;
		length++;
		return true;
	}

	/**
	 * Each call is one 100 ms timer tick. blinkTick is reset to 0 and then incremented, so after
	 * the first toggle the cursor flips every 4 ticks, 400 ms. The strip closes only when
	 * idleTicks equals 20, so it fires once per idle period until a key resets the count.
	 */
	public final synchronized void tick() {
		if (blinkTick == 4) {
			cursorVisible = !cursorVisible;
			repaint();
			blinkTick = 0;
		}
		blinkTick++;
		idleTicks++;
		if (idleTicks == 20) {
			activeKeyRow = -1;
			cycleIndex = 0;
			onIdleTimeout();
			repaint();
		}
	}

	/**
	 * Any key outside the keypad maps to row 0, the same as KEY_NUM0.
	 */
	public static int keyToRowIndex(int key) {
		switch (key) {
		case Canvas.KEY_NUM0: return 0;
		case Canvas.KEY_NUM1: return 1;
		case Canvas.KEY_NUM2: return 2;
		case Canvas.KEY_NUM3: return 3;
		case Canvas.KEY_NUM4: return 4;
		case Canvas.KEY_NUM5: return 5;
		case Canvas.KEY_NUM6: return 6;
		case Canvas.KEY_NUM7: return 7;
		case Canvas.KEY_NUM8: return 8;
		case Canvas.KEY_NUM9: return 9;
		case Canvas.KEY_POUND: return 10;
		case Canvas.KEY_STAR: return 11;
		}
		return 0;
	}

	/**
	 * Returns a new array holding exactly the first length bytes, so later edits do not change
	 * what the caller got.
	 */
	public final byte[] getBuffer() {
		byte[] b = new byte[length];
		for (int x = 0; x < length; x++) b[x] = buffer[x];
		return b;
	}

	/**
	 * Stops the blink timer, drops the buffer and key map, and clears the graphics held by both
	 * shared fonts; the entry cannot be painted or typed into afterwards.
	 */
	public void dispose() {
		screen = null;
		if (this.keyMap != null) {
			for (int n = 0; n < keyMap.length; n++) {
				keyMap[n] = null;
			}
			keyMap = null;
		}
		buffer = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		getFont().clearGraphics();
		AppUtil.getTahoma85Font().clearGraphics();
	}

	/**
	 * Commits one code directly and closes any open strip, so a following keypad press starts a
	 * fresh character; nothing is added once length equals a nonzero maxLength.
	 */
	public void appendByte(int i) {
		if (maxLength != 0) {
			if (length == maxLength) return;
		}
		buffer[length] = (byte) i;
		length++;
		activeKeyRow = -1;
		cycleIndex = 0;
		idleTicks = 0;
	}

	/**
	 * Lookup for uppercase ASCII and a few punctuation codes; it returns 0 for anything not
	 * listed, which callers treat as no mapping.
	 */
	public static int charToLetterCode(int c) {
		switch (c) {
		case 74: return 4;
		case 70: return 2;
		case 72: return 1;
		case 69: return 5;
		case 91: return 6;
		case 93: return 7;
		case 89: return 22;
		case 85: return 21;
		case 84: return 23;
		case 82: return 24;
		case 79: return 9;
		case 80: return 8;
		case 73: return 31;
		case 75: return 29;
		case 87: return 17;
		case 81: return 18;
		case 90: return 20;
		case 83: return 15;
		case 65: return 16;
		case 68: return 32;
		case 77: return 45;
		case 66: return 11;
		case 78: return 10;
		case 86: return 12;
		case 67: return 13;
		case 95: return 14;
		case 76: return 28;
		case 71: return 27;
		case 88: return 19;
		case 47: return 33;
		case 39: return 3;
		case 46: return 72;
		case 44: return 26;
		case 60: return 30;
		case 59: return 25;
		case 61: return 43;
		case 32: return 50;
		}
		return 0;
	}

	/**
	 * Frames a TextEntry with a title, a box and a key image, forwards keys to it and shows one of
	 * three keyboard states matching its mode. setBounds creates the entry and the states, so it
	 * must run before painting, key handling or mode changes.
	 */
	public static final class EntryField extends Widget implements ScreenTag {
		public String title = null;
		public TextEntry textEntry;
		public AnimatedSprite activeState;
		public LetterKeyboard letterState;
		public NumberKeyboard numState;
		public KeyboardPad abcState;
		public ImageItem keyImage;
		public Refreshable listener;

		/**
		 * Giving the entry a back reference lets its setMode call updateState here.
		 */
		public final void linkTextEntry() {
			textEntry.showModeLabel = true;
			textEntry.screen = this;
		}

		public EntryField(BaseScreen parent) {
			super(parent);
		}
		
		/**
		 * The inner entry is shifted 27 px right and made 27 px narrower, leaving room for the key
		 * image drawn at the left of the box.
		 */
		public final void setBounds(int x, int y, int w, int h) {
			this.anchorX = x;
			this.anchorY = y;
			this.width = w;
			this.height = h;
			textEntry = new TextEntry(null);
			textEntry.anchorX = anchorX + 27;
			textEntry.anchorY = anchorY;
			textEntry.width = width - 27;
			textEntry.height = 20;
			keyImage = new ImageItem("/key.SCI", x + 1, y + (h - 20) / 2, 100, this, null);
			numState = new NumberKeyboard(new NumberKeyboardHost() {
			}, null);
			letterState = new LetterKeyboard(new LetterKeyboardHost() {
			}, null);
			abcState = new KeyboardPad(new KeyboardAction() {
			}, null);
			activeState = letterState;
			linkTextEntry();
		}
		
		public final boolean paintContent(Graphics g) {
			if (title != null) AppUtil.getTahoma85Font().drawTextAligned(g, title, anchorX - 1, anchorY - 15, width + 2);
			g.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
			ScreenPainter.drawBox(g, anchorX - 1, anchorY, width + 2, 20);
			// When the owner is inactive or there is no owner, the entry is forced visible so its
			// text is still drawn; only an active owner passes this widget's visibility through.
			if (owner != null) {
				if (owner.active) {
					// render as normal
					textEntry.visible = this.visible;
				} else {
					// force draw
					textEntry.visible = true;
				}
			} else {
				textEntry.visible = true;	
			}
			textEntry.paintContent(g);
			keyImage.paintContent(g);
			drawFocusRing(g);
			if (activeState.paintContent(g)) return true;
			return false;
		}
		
		/**
		 * Both -8 and -7 are sent to the entry as a delete and always reported as handled; other
		 * keys count as handled only when handleKey accepts them, and the listener is refreshed in
		 * both cases.
		 */
		public final boolean onKey(int key) {
			if (key == -8 || key == -7) {
				textEntry.handleKey(-8);
				
				if (listener != null) {
					listener.refresh();
				}
				repaint();
				return true;
			} else {
				if (textEntry.handleKey(key)) {
					if (listener != null) {
						listener.refresh();
					}
					repaint();
					return true;
				}
			}
			return false;
		}
		
		public final byte[] getEnteredBytes() {
			return textEntry.getBuffer();
		}
		
		/**
		 * Drops every state and the entry, calling dispose on the entry so its timer stops; the
		 * field cannot be used after this.
		 */
		public final void release() {
			activeState = null;
			title = null;
			if (textEntry != null) {
				textEntry.dispose();
				textEntry = null;
			}
			letterState.releaseImages();
			letterState = null;
			numState.releaseImages();
			numState = null;
			abcState.releaseImages();
			abcState = null;
			keyImage.clear();
			keyImage = null;
		}
		
		public final void setEditorMode(int newMode) {
			textEntry.setMode(newMode);
			repaint();
		}

		/**
		 * Swaps the keyboard state to match the entry's mode. A state that was sliding is reset
		 * and the slide is toggled on the new state, so the slide carries over.
		 */
		public final void updateState() {
			int mode = textEntry.mode;
			boolean wasSliding = activeState.isSliding();
			if (activeState.isSliding()) activeState.reset();
			if (mode == 0) {
				activeState = letterState;
			} else if (mode == 1) {
				activeState = abcState;
			} else {
				activeState = numState;
			}
			if (wasSliding) activeState.toggleSlide();
			repaint();
		}
		
		public final String getEnteredText() {
			return AppUtil.getDefaultFont().decodeBytes(getEnteredBytes());
		}
		
		public final void setLetterSkip(boolean skip) {
			textEntry.skipLetterMode = skip;
			// Skipping leaves mode 0 at once if the entry is currently in it.
			if (skip && textEntry.mode == 0) textEntry.cycleMode();
		}
	}

	/**
	 * Skips modes flagged as unavailable, wrapping 2 back to 0 and checking again recursively. For
	 * example, with skipNumMode set, 2 becomes 0, which is kept unless skipLetterMode is also set.
	 */
	private int nextAvailableMode(int n) {
		if (n == 0 && skipLetterMode) {
			if (++n == 3) n = 0;
			n = nextAvailableMode(n);
		}
		if (n == 1 && skipAbcMode) {
			if (++n == 3) n = 0;
			n = nextAvailableMode(n);
		}
		if (n == 2 && skipNumMode) {
			if (++n == 3) n = 0;
			n = nextAvailableMode(n);
		}
		return n;
	}

	/**
	 * Advances to the next mode in the order 0, 1, 2, 0, skipping disabled modes.
	 */
	public final void cycleMode() {
		int n = mode;
		n++;
		if (n == 3) n = 0;
		n = nextAvailableMode(n);
		setMode(n);
	}

	/**
	 * Changing the mode rebuilds keyMap and asks the linked screen to swap keyboards, so screen
	 * must be set; calling it with the current mode does nothing.
	 */
	public final void setMode(int n) {
		if (n == mode) return;
		mode = n;
		loadKeyMap();
		screen.updateState();
		repaint();
	}
}
