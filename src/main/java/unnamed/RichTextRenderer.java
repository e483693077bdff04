/*
 * Renders right-to-left glyph text from bitmap sprite sheets through MIDP Graphics, with
 * contextual joining forms, stacked marks, inline icons and justified lines. Two loaders fill
 * per-code glyph tables from 6-byte resource records and store sheet paths; the sheets load on
 * first draw and releaseImages drops them. layoutText reads a byte range from a ChunkedReader and
 * wraps it into lines of runs. It then draws the first line, justified, or through renderText when
 * it ends in a break. drawTokens draws every run, and with draw false only measures it. Set
 * graphics and call setOrigin before drawing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is per instance except tokenCount. Pen positions move leftward: a run starts at a
 * right edge x and each glyph it draws lowers x by that glyph's width.
 */
public final class RichTextRenderer {

    /**
     * Main glyph sheet, loaded on first draw from mainImagePath; null means not loaded yet or
     * released.
     */
    public Image mainImage = null;
    /**
     * Sheet used instead of mainImage when a run is drawn with useAlt, which renderText and
     * layoutLines pass for runs inside the selection range.
     */
    public Image altImage = null;
    /**
     * Mark sheets for codes 46 to 73: sheetOne for normal runs and sheetTwo for selected runs,
     * with metrics from loadGlyphTable.
     */
    public Image sheetOne = null;
    public Image sheetTwo = null;
    /**
     * Resource paths with a leading slash; they outlive releaseImages so the next draw can reload
     * each sheet.
     */
    public String mainImagePath;
    public String altImagePath;
    public String sheetOnePath;
    public String sheetTwoPath;
    /**
     * Selects the table set used by the getControl methods; 1 and 2 have tables, and any other
     * value makes every control lookup return 0.
     */
    public int variant = 1;
    /**
     * Glyph tables indexed by [code][form], with form 0 isolated, 1 final, 2 initial and 3 medial
     * as chosen in drawTokens; srcX is the glyph's column in its sheet.
     */
    public int[][] glyphSrcX = new int[150][4];
    public int[][] glyphWidth = new int[150][4];
    /**
     * Per-form anchors that drawTokens copies into markBottom (offsetX) and markTop (offsetY) when
     * it draws a base glyph; marks after that glyph are placed from them.
     */
    public int[][] glyphOffsetX = new int[150][4];
    public int[][] glyphOffsetY = new int[150][4];
    /**
     * Mark height and top-aligned flag, indexed by code minus 45, so code 46 uses entry 1 and code
     * 73 entry 28.
     */
    public int[] frameHeight = new int[50];
    public boolean[] frameTopAligned = new boolean[50];
    /**
     * Static, so every instance shares it; each render or layout pass resets it to 0 and adds one
     * for each run flush or separator.
     */
    public static int tokenCount = 0;
    /**
     * Icon metrics for codes 74 to 83, indexed by code minus 74.
     */
    public int[] iconWidth = new int[10];
    public int[] iconSrcX = new int[10];
    /**
     * Token pattern for matchesPattern; drawTokens fills a background behind runs that match it,
     * and null turns this off.
     */
    public int[] highlightCodes;
    /**
     * Target of all drawing, cleared by releaseGraphics. Measuring icon runs also reads its font,
     * so it must be set even when nothing is drawn.
     */
    public Graphics graphics;
    /**
     * Left limit for wrapping: a run that would take the pen below this x starts a new line.
     * originX minus wrapWidth is the width that justified lines fill.
     */
    public int wrapWidth;
    /**
     * Right edge where every line starts, since text advances leftward.
     */
    public int originX;
    public int originY;
    /**
     * Height of one line and of the clip cell in drawGlyph; loadImageAndTable sets it to the main
     * sheet's height.
     */
    public int lineHeight;
    public int wordGap;
    /**
     * Bottom y limit for layoutLines; 0 turns the page check off.
     */
    public int pageBottom;
    /**
     * Extra space per line break, used only by renderText; layoutLines steps lines by lineHeight
     * alone.
     */
    public int lineSpacing;
    /**
     * Reader position just after the last content layoutLines consumed; it moves past each break
     * and, when drawing, past each drawn run.
     */
    public int resumeIndex;
    /**
     * drawTokens reads an entry as whether the glyph with that code joins the glyph after it,
     * despite the name. Entries never set stay false.
     */
    public boolean[] breakAllowed = new boolean[150];
    /**
     * Indices of the letters that come just before a code 100 in the current run; drawTokens makes
     * those letters final or isolated.
     */
    public int[] wordBreaks;
    /**
     * Token buffer for the run being collected; renderText and layoutLines cap a run at 24 tokens.
     */
    public int[] lineBuffer;
    /**
     * Per-line tables filled by layoutLines, with lines and runs both numbered from 1: start
     * position of each line, start and length of each run, total run width, run count, and whether
     * the line ended with code 60.
     */
    public int[] lineStartIndex;
    public int[][] lineRunStart;
    public int[][] lineRunLength;
    public boolean[] lineEndsWithBreak;
    public int[] lineRunWidth;
    public int[] lineRunCount;
    /**
     * One unjustified line copied for renderText, terminated by a 0 byte.
     */
    public byte[] lineBytes;
    /**
     * Holds the token codes of the run being drawn on a justified line, despite the name.
     */
    public int[] runWidths;
    /**
     * Slot 0 counts the markers; slots from 1 hold the x positions of code 123 bytes found on
     * justified lines.
     */
    public int[] highlightMarkers;
    /**
     * Running total of markers; layoutLines adds to it and the shown code never resets it.
     */
    public int highlightCount;

    /**
     * layoutLines starts every line at originX and wraps against wrapWidth, so these values should
     * be set before any layout.
     */
    public final void setOrigin(int wrapWidth, int originX, int originY) {
        this.wrapWidth = wrapWidth;
        this.originX = originX;
        this.originY = originY;
    }

    public RichTextRenderer() {
        // A lineHeight of 18 applies until loadImageAndTable replaces it with the main sheet's
        // height.
        this.lineHeight = 18;
        this.wordGap = 2;
        this.pageBottom = 0;
        this.lineSpacing = 2;
        this.resumeIndex = 0;
        // Buffer sizes bound the layout: up to 50 lines of up to 50 runs, and 100 bytes for an
        // unjustified line.
        this.wordBreaks = new int[100];
        this.lineBuffer = new int[50];
        this.lineStartIndex = new int[50];
        this.lineRunStart = new int[50][50];
        this.lineRunLength = new int[50][50];
        this.lineEndsWithBreak = new boolean[50];
        this.lineRunWidth = new int[50];
        this.lineRunCount = new int[50];
        this.lineBytes = new byte[100];
        this.runWidths = new int[55];
        this.highlightMarkers = new int[100];
        this.highlightCount = 0;

        AppUtil.getTahoma85Font();

        // Codes marked true join the glyph after them; codes 0 and 50 and everything from 120 up
        // keep the default false.
        this.breakAllowed[1] = false;
        this.breakAllowed[2] = true;
        this.breakAllowed[3] = true;
        this.breakAllowed[4] = true;
        this.breakAllowed[5] = true;
        this.breakAllowed[6] = true;
        this.breakAllowed[7] = true;
        this.breakAllowed[8] = true;
        this.breakAllowed[9] = true;
        this.breakAllowed[10] = false;
        this.breakAllowed[11] = false;
        this.breakAllowed[12] = false;
        this.breakAllowed[13] = false;
        this.breakAllowed[14] = false;
        this.breakAllowed[15] = true;
        this.breakAllowed[16] = true;
        this.breakAllowed[17] = true;
        this.breakAllowed[18] = true;
        this.breakAllowed[19] = true;
        this.breakAllowed[20] = true;
        this.breakAllowed[21] = true;
        this.breakAllowed[22] = true;
        this.breakAllowed[23] = true;
        this.breakAllowed[24] = true;
        this.breakAllowed[25] = true;
        this.breakAllowed[26] = true;
        this.breakAllowed[27] = true;
        this.breakAllowed[28] = true;
        this.breakAllowed[29] = true;
        this.breakAllowed[30] = false;
        this.breakAllowed[31] = true;
        this.breakAllowed[32] = true;
        this.breakAllowed[33] = false;
        this.breakAllowed[34] = false;
        this.breakAllowed[35] = true;
        this.breakAllowed[36] = false;
        this.breakAllowed[37] = false;
        this.breakAllowed[38] = false;
        this.breakAllowed[39] = true;
        this.breakAllowed[40] = false;
        this.breakAllowed[41] = false;
        this.breakAllowed[42] = false;
        this.breakAllowed[43] = false;
        this.breakAllowed[44] = false;
        this.breakAllowed[45] = true;
        this.breakAllowed[46] = false;
        this.breakAllowed[47] = false;
        this.breakAllowed[48] = false;
        this.breakAllowed[49] = false;
        this.breakAllowed[51] = false;
        this.breakAllowed[52] = false;
        this.breakAllowed[53] = false;
        this.breakAllowed[54] = false;

        // Codes 55 to 119, which cover most marks and all icons, are set as non-joining.
        for (int i = 55; i < 120; i++) {
            this.breakAllowed[i] = false;
        }
    }

    /**
     * Reads the mark metrics table and stores the mark sheet path. Each 6-byte record holds code,
     * selector, width, height and a top-aligned flag. Sheet columns are given out left to right,
     * so a record's srcX is the sum of the widths of all records before it; for example, widths 7,
     * 9 and 5 give srcX 0, 7 and 16. loadImageAndTable writes the same glyphSrcX and glyphWidth
     * rows, so for any code the loader run last wins.
     */
    public final void loadGlyphTable(String imagePath, String tablePath) {
        byte[] header;
        byte headerLen;
        byte glyphWidth;
        byte glyphHeight;
        boolean topAligned;
        int x;
        InputStream stream = null;
        try {
            // getResourceAsStream gives null for a missing resource; the exception that follows is
            // swallowed and the tables stay as they were.
            stream = this.getClass().getResourceAsStream("/" + tablePath);
            // Clearing the cached sheet makes the next draw load the image from the new path.
            this.sheetOne = null;
            this.sheetOnePath = "/" + imagePath;
            int available;
            // available() is taken as the whole table size; an empty table returns with the tables
            // unchanged.
            if ((available = stream.available()) == 0) {
                return;
            }
            header = new byte[6];
            x = 0;

            // Records are read 6 bytes at a time until the available count is used up.
            for (int i = 0; i < available; i += 6) {
                stream.read(header, 0, 6);
                // A record whose code byte is -56 ends the table.
                if (header[0] == 200 || header[0] == -56) {
                    return;
                }
                headerLen = header[1];
                byte index = header[0];
                glyphWidth = header[2];
                glyphHeight = header[3];
                topAligned = header[4] == 1;

                // Only records with a non-zero code and a zero selector are stored. The mark slot
                // is code minus 45, so a code below 45 throws, and the catch then ends loading.
                if (header[0] != 0 && headerLen == 0) {
                    glyphSrcX[index][0] = x;
                    glyphSrcX[index][1] = x;
                    glyphSrcX[index][2] = x;
                    glyphSrcX[index][3] = x;
                    frameHeight[index - 45] = glyphHeight;
                    frameTopAligned[index - 45] = topAligned;
                    this.glyphWidth[index][0] = glyphWidth;
                    this.glyphWidth[index][1] = glyphWidth;
                    this.glyphWidth[index][2] = glyphWidth;
                    this.glyphWidth[index][3] = glyphWidth;
                }
                // Every record, stored or not, advances the column, since the sheet places all of
                // them side by side.
                x += header[2];
            }
        } catch (Exception ignored) {
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stores the path for the selected-run mark sheet and drops the cached image, which drawTokens
     * reloads on demand.
     */
    public final void setSheetTwo(String path) {
        try {
            this.sheetTwo = null;
            this.sheetTwoPath = "/" + path;
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the main sheet once just to take its height as lineHeight, then drops it so drawTokens
     * loads it again when first needed. Columns come from the table as in loadGlyphTable, and the
     * selector in byte 1 decides which forms each record fills.
     */
    public final void loadImageAndTable(String imagePath, String tablePath) {
        byte[] record;
        byte recordLen;
        byte glyphWidth;
        byte offsetX;
        byte offsetY;
        int returnX;
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream("/" + tablePath);
            this.mainImage = null;
            // Any exception from here on ends the method through the catch, and the remaining
            // records are never read.
            this.mainImage = ImageLoader.loadImage("/" + imagePath);
            this.mainImagePath = "/" + imagePath;
            // lineHeight also sets the clip height in drawGlyph, so the sheet's height becomes the
            // height of each glyph cell.
            this.lineHeight = this.mainImage.getHeight();
            this.mainImage = null;
            int available;
            if ((available = stream.available()) == 0) {
                return;
            }
            record = new byte[6];
            returnX = 0;

            for (int i = 0; i < available; i += 6) {
                stream.read(record, 0, 6);
                // Code 0 records are skipped before the column advances, unlike records that are
                // stored or ignored further down.
                if (record[0] == 0) {
                    continue;
                }
                if (record[0] == 200 || record[0] == -56) {
                    return;
                }
                recordLen = record[1];
                byte index = record[0];
                glyphWidth = record[2];
                offsetX = record[3];
                offsetY = record[4];

                // Codes 74 to 83 are icons; every other code is a glyph whose forms the selector
                // chooses.
                if (index <= 73 || index >= 84) {
                    // Selector values: 0 fills all four forms, 1 form 0, 2 form 1, 4 form 2, 5
                    // forms 0 and 2, 8 form 3, 9 forms 1 and 3. Any other value stores nothing but
                    // still takes its column.
                    if (recordLen == 0) {
                        glyphSrcX[index][0] = returnX;
                        glyphSrcX[index][1] = returnX;
                        glyphSrcX[index][2] = returnX;
                        glyphSrcX[index][3] = returnX;
                        glyphOffsetY[index][0] = offsetY;
                        glyphOffsetY[index][1] = offsetY;
                        glyphOffsetY[index][2] = offsetY;
                        glyphOffsetY[index][3] = offsetY;
                        glyphOffsetX[index][0] = offsetX;
                        glyphOffsetX[index][1] = offsetX;
                        glyphOffsetX[index][2] = offsetX;
                        glyphOffsetX[index][3] = offsetX;
                        this.glyphWidth[index][0] = glyphWidth;
                        this.glyphWidth[index][1] = glyphWidth;
                        this.glyphWidth[index][2] = glyphWidth;
                        this.glyphWidth[index][3] = glyphWidth;
                    }
                    if (recordLen == 1) {
                        glyphSrcX[index][0] = returnX;
                        this.glyphWidth[index][0] = glyphWidth;
                        glyphOffsetY[index][0] = offsetY;
                        glyphOffsetX[index][0] = offsetX;
                    }
                    if (recordLen == 2) {
                        glyphSrcX[index][1] = returnX;
                        this.glyphWidth[index][1] = glyphWidth;
                        glyphOffsetY[index][1] = offsetY;
                        glyphOffsetX[index][1] = offsetX;
                    }
                    if (recordLen == 4) {
                        glyphSrcX[index][2] = returnX;
                        this.glyphWidth[index][2] = glyphWidth;
                        glyphOffsetY[index][2] = offsetY;
                        glyphOffsetX[index][2] = offsetX;
                    }
                    if (recordLen == 5) {
                        glyphSrcX[index][0] = returnX;
                        glyphSrcX[index][2] = returnX;
                        this.glyphWidth[index][0] = glyphWidth;
                        this.glyphWidth[index][2] = glyphWidth;
                        glyphOffsetY[index][0] = offsetY;
                        glyphOffsetX[index][0] = offsetX;
                        glyphOffsetY[index][2] = offsetY;
                        glyphOffsetX[index][2] = offsetX;
                    }
                    if (recordLen == 8) {
                        glyphSrcX[index][3] = returnX;
                        this.glyphWidth[index][3] = glyphWidth;
                        glyphOffsetY[index][3] = offsetY;
                        glyphOffsetX[index][3] = offsetX;
                    }
                    if (recordLen == 9) {
                        glyphSrcX[index][1] = returnX;
                        glyphSrcX[index][3] = returnX;
                        this.glyphWidth[index][1] = glyphWidth;
                        this.glyphWidth[index][3] = glyphWidth;
                        glyphOffsetY[index][1] = offsetY;
                        glyphOffsetX[index][1] = offsetX;
                        glyphOffsetY[index][3] = offsetY;
                        glyphOffsetX[index][3] = offsetX;
                    }
                } else {
                    // Icon slot is code minus 74, from 0 to 9.
                    iconSrcX[index - 74] = returnX;
                    iconWidth[index - 74] = glyphWidth;
                }
                // Example: stored records of widths 10 and 12 get columns 0 and 10.
                returnX += record[2];
            }
        } catch (Exception ignored) {
        } finally {
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stores the path for the selected-run main sheet and drops the cached image, which drawTokens
     * reloads on demand.
     */
    public final void setAltImage(String path) {
        try {
            this.altImage = null;
            this.altImagePath = "/" + path;
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the code unchanged; both render paths pass each copied token through it.
     */
    private static int identity(int code) {
        return code;
    }

    /**
     * Remaps a few codes before the icon path measures non-icon tokens with the font: 152 and 154
     * become 60, 212 becomes 85, and every other code passes through.
     */
    private static int mapCode(int code) {
        if (code == 154) {
            return 60;
        } else if (code == 152) {
            return 60;
        } else if (code == 212) {
            return 85;
        } else {
            return code;
        }
    }

    /**
     * True for code 34 and for 84 to 119. The layout passes give such codes run kind 8, but codes
     * 101 to 119 are claimed by kind 10 before this test runs.
     */
    private static boolean isWideGlyph(byte code) {
        if (code == 34) {
            return true;
        } else if (code <= 83 || code >= 120) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs drawTokens with the normal sheets, never the selection ones; measureRun and the
     * measuring path of layoutLines call it with draw false.
     */
    private int drawSegment(int x, int y, int[] tokens, int count, boolean draw) {
        int result = this.drawTokens(x, y, tokens, count, draw, false);
        return result;
    }

    /**
     * Tells whether the run holds the pattern as consecutive tokens. Only codes up to 45 are
     * looked at, so marks and icons in between neither match nor break a match, and scanning stops
     * at count or the first 0. A pattern slot of 1 also accepts 36, 37 or 43, and a token failing
     * such a slot is passed over without a reset. Any other mismatch restarts at slot 0 without
     * retesting that token. Example: pattern {5, 1} matches {5, 50, 37}.
     */
    private static boolean matchesPattern(int[] tokens, int count, int[] pattern) {
        int length = pattern.length;
        boolean matched = false;
        int matchedCount = 0;

        for (int n = 0; n < count && tokens[n] != 0; n++) {
            if (tokens[n] <= 45) {
                if (tokens[n] == pattern[matchedCount]) {
                    matchedCount++;
                    matched = true;
                } else if (pattern[matchedCount] == 1) {
                    // Pattern code 1 also matches codes 36, 37 and 43
                    if (tokens[n] == 36 || tokens[n] == 37 || tokens[n] == 43) {
                        matchedCount++;
                        matched = true;
                    }
                } else {
                    matched = false;
                    matchedCount = 0;
                }

                // Stops once the whole pattern is seen, so later tokens can't reset the count.
                if (length == matchedCount) {
                    break;
                }
            }
        }

        // True only when every pattern slot was filled by a match.
        if (length != matchedCount) {
            return false;
        } else if (matched) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies one glyph out of a horizontal sprite sheet by clipping to the glyph's cell and
     * drawing the whole sheet shifted left by srcX. With rightAligned set, x is the glyph's right
     * edge, otherwise its left edge, and the cell is lineHeight tall. Example: srcX 40, width 8
     * and x 100, right-aligned, clip to columns 92 to 99 and draw the sheet at 52.
     */
    private void drawGlyph(Image image, int srcX, int width, int x, int y, boolean rightAligned) {
        if (!rightAligned) {
            this.graphics.setClip(x, y, width, this.lineHeight);
            this.graphics.drawImage(image, x - srcX, y, Graphics.LEFT | Graphics.TOP);
        } else {
            this.graphics.setClip(x - width, y, width, this.lineHeight);
            this.graphics.drawImage(image, x - width - srcX, y, Graphics.LEFT | Graphics.TOP);
        }
        // Restores a full-screen clip so later drawing is not confined to the last glyph cell.
        this.graphics.setClip(0, 0, AppUtil.screenWidth, AppUtil.screenHeight);
    }

    // Draws (or only measures) a run of tokens from right to left and returns the new pen x.
    private int drawTokens(int x, int y, int[] tokens, int count, boolean draw, boolean useAlt) {
        // Background for runs matching the highlight pattern
        if (draw && this.highlightCodes != null && matchesPattern(tokens, count, this.highlightCodes)) {
            // measureRun calls back into this method with draw false, so this fill never runs for
            // the nested call. The fill spans the run's measured width to the left of x.
            int runWidth = measureRun(tokens, count);
            this.graphics.setColor(244, 193, 193);
            this.graphics.fillRect(x - runWidth, y, runWidth, this.lineHeight);
        }
        int penX;
        int width;
        try {
            // Runs of several tokens take the text or icon path below; a single token falls
            // through to the per-code drawing after them.
            penX = x;
            if (count != 1) {
                int lastGlyph = 0;
                int breakCount = 0;
                // A run whose first token is an icon code 74 to 83 uses the icon layout; all other
                // runs are text.
                if (tokens[0] <= 73 || tokens[0] >= 84) {
                    // Collect word breaks and combine code 27 with a following 1 or 43
                    int prev = 0;
                    // prev ends up as the index of the last letter token (codes up to 45 or from
                    // 74, except 38 and the -100 filler, and not 100). The form rules below use it
                    // to find the end of the joined group; it stays 0 when no later letter exists.
                    for (int n = 0; n < count; n++) {
                        // Letters here are codes up to 45 or from 74, except 38 and the -100
                        // filler; a 100 records the latest letter as a word break. The pair 27, 1
                        // becomes -1 and the pair 27, 43 becomes -2, each followed by a hidden
                        // -100. The array is changed in place, so a second pass over the same
                        // buffer already sees the combined codes.
                        if ((tokens[n] <= 45 || tokens[n] >= 74) && tokens[n] != 38 && tokens[n] != -100) {
                            if (tokens[n] == 100) {
                                // Example: tokens {5, 100, 7} record break index 0, so token 0 is
                                // drawn isolated instead of initial.
                                this.wordBreaks[breakCount] = prev;
                                if (this.wordBreaks[breakCount] >= 0) {
                                    breakCount++;
                                }
                            } else if (tokens[n] == 1 && tokens[prev] == 27) {
                                tokens[prev] = -1;
                                tokens[n] = -100;
                            } else if (tokens[n] == 43 && tokens[prev] == 27) {
                                tokens[prev] = -2;
                                tokens[n] = -100;
                            } else {
                                prev = n;
                            }
                        }
                    }
                    int markBottom = 0;
                    int markTop = 0;
                    int lastWidth = 0;
                    for (int n = 0; n < count; n++) {
                        if (tokens[n] == -100) {
                            continue;
                        }
                        // When the run starts with a code above 121, every token is drawn in form
                        // 0 with no joining. Codes above 121 use their own row, and any other code
                        // uses the row 16 places higher.
                        if (tokens[0] > 121) {
                            if (tokens[n] > 121) {
                                int w = widthOf(this.glyphWidth[tokens[n]][0]);
                                if (draw) {
                                    if (useAlt) {
                                        if (this.altImage == null) {
                                            try {
                                                this.altImage = ImageLoader.loadImage(this.altImagePath);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        drawGlyph(this.altImage, this.glyphSrcX[tokens[n]][0], this.glyphWidth[tokens[n]][0], penX, y, true);
                                    } else {
                                        if (this.mainImage == null) {
                                            try {
                                                this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        drawGlyph(this.mainImage, this.glyphSrcX[tokens[n]][0], this.glyphWidth[tokens[n]][0], penX, y, true);
                                    }
                                }
                                penX -= w;
                            } else {
                                int w = widthOf(this.glyphWidth[16 + tokens[n]][0]);
                                if (draw) {
                                    if (useAlt) {
                                        if (this.altImage == null) {
                                            try {
                                                this.altImage = ImageLoader.loadImage(this.altImagePath);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        drawGlyph(this.altImage, this.glyphSrcX[16 + tokens[n]][0], this.glyphWidth[16 + tokens[n]][0], penX, y, true);
                                    } else {
                                        if (this.mainImage == null) {
                                            try {
                                                this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                                            } catch (Exception ignored) {
                                            }
                                        }
                                        drawGlyph(this.mainImage, this.glyphSrcX[16 + tokens[n]][0], this.glyphWidth[16 + tokens[n]][0], penX, y, true);
                                    }
                                }
                                penX -= w;
                            }
                        } else {
                            // Choose the contextual form: 0 isolated, 1 final, 2 initial, 3 medial
                            int form;
                            if (n == 0) {
                                form = 2;
                            } else if (n == count - 1) {
                                form = 1;
                            } else {
                                form = 3;
                            }
                            boolean joins;
                            // lastGlyph is the last non-mark token handled, so marks between
                            // letters don't break joining; at n 0 it is the token itself, which
                            // the n > 0 test ignores. A combined code of 0 or below never joins,
                            // because isSpecialCode is false for every code.
                            if (tokens[lastGlyph] > 0) {
                                joins = this.breakAllowed[tokens[lastGlyph]];
                            } else {
                                joins = isSpecialCode(tokens[n]);
                            }
                            // A letter after a non-joining glyph starts a new joined group.
                            if (n > 0 && !joins) {
                                form = 2;
                            }
                            // prev is the run's last letter: it becomes final when joined to its
                            // predecessor and isolated when not. If the last letter sits at index
                            // 0, every token is isolated. Example: three joining letters get forms
                            // 2, 3 and 1; if the middle one doesn't join forward, the last gets 0.
                            if (prev != 0) {
                                if (n == prev && n > 0 && !joins) {
                                    form = 0;
                                }
                                if (n == prev && n > 0 && joins) {
                                    form = 1;
                                }
                            } else {
                                form = 0;
                            }
                            // A letter just before a code 100 can't connect forward, so medial
                            // turns into final and initial into isolated.
                            for (int b = 0; b < breakCount; b++) {
                                if (this.wordBreaks[b] == n) {
                                    if (form == 3) {
                                        form = 1;
                                    } else if (form == 2) {
                                        form = 0;
                                    }
                                }
                            }
                            if (tokens[n] >= 46 && tokens[n] <= 73) {
                                // Diacritic marks stacked above or below the previous glyph
                                int srcX = this.glyphSrcX[tokens[n]][1];
                                int w = this.glyphWidth[tokens[n]][1];
                                int h = this.frameHeight[tokens[n] - 45];
                                if (draw) {
                                    // While drawing, a mark 46 to 48 followed by 70 or 71 is drawn
                                    // as one combined mark with control code -(mark + 54), which
                                    // is -100 to -102. The following token is hidden as -100.
                                    // Example: 47 followed by 70 uses control -101.
                                    if (tokens[n] >= 46 && tokens[n] <= 48
                                            && n + 1 < count && (tokens[n + 1] == 70 || tokens[n + 1] == 71)) {
                                        int code = tokens[n] + 54;
                                        srcX = getControlGlyphX(-code, 0);
                                        w = getControlWidth(-code, 0);
                                        h = getControlOffset(-code);
                                        tokens[n + 1] = -100;
                                    }
                                    // markBottom and markTop are the vertical anchors the base
                                    // glyph left; an anchor of zero falls back to half the mark
                                    // height. Each mark lowers both anchors by 1.
                                    if (markBottom == 0) {
                                        markBottom = h / 2;
                                    }
                                    if (markTop == 0) {
                                        markTop = h / 2;
                                    }
                                    markBottom--;
                                    markTop--;
                                    // Centers the mark over the base glyph: penX is already that
                                    // glyph's left edge, so the mark is drawn left-aligned from
                                    // penX plus the shift. Example: a base 10 wide and a mark 4
                                    // wide give a shift of 3.
                                    int shift = widthOf(lastWidth - this.glyphWidth[tokens[n]][1]) / 2;
                                    try {
                                        // Top-aligned marks are drawn at y plus markBottom minus
                                        // their height, and each one lowers markBottom by its
                                        // height, so they stack upward. Other marks hang
                                        // lineHeight minus markTop below y and stack downward as
                                        // markTop shrinks. Example: anchor 0 and h 6 give
                                        // markBottom 3 then 2, so the mark is drawn at y - 4.
                                        if (this.frameTopAligned[tokens[n] - 45]) {
                                            if (useAlt) {
                                                if (this.sheetTwo == null) {
                                                    try {
                                                        this.sheetTwo = ImageLoader.loadImage(this.sheetTwoPath);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                drawGlyph(this.sheetTwo, srcX, w, penX + shift, y + markBottom - h, false);
                                            } else {
                                                if (this.sheetOne == null) {
                                                    try {
                                                        this.sheetOne = ImageLoader.loadImage(this.sheetOnePath);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                drawGlyph(this.sheetOne, srcX, w, penX + shift, y + markBottom - h, false);
                                            }
                                            markBottom -= h;
                                        } else {
                                            if (useAlt) {
                                                if (this.sheetTwo == null) {
                                                    try {
                                                        this.sheetTwo = ImageLoader.loadImage(this.sheetTwoPath);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                drawGlyph(this.sheetTwo, srcX, w, penX + shift, y + this.lineHeight - markTop, false);
                                            } else {
                                                if (this.sheetOne == null) {
                                                    try {
                                                        this.sheetOne = ImageLoader.loadImage(this.sheetOnePath);
                                                    } catch (Exception ignored) {
                                                    }
                                                }
                                                drawGlyph(this.sheetOne, srcX, w, penX + shift, y + this.lineHeight - markTop, false);
                                            }
                                            markTop -= h;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                // The base glyph becomes the join reference for the next letter
                                // and the anchor source for the marks after it.
                                lastGlyph = n;
                                int w;
                                // Positive codes read the glyph tables; combined codes -1 and -2,
                                // and any other code of 0 or below, read the control tables for
                                // the current variant.
                                if (tokens[n] > 0) {
                                    w = this.glyphWidth[tokens[n]][form];
                                } else {
                                    w = getControlWidth(tokens[n], form);
                                }
                                if (draw) {
                                    try {
                                        int srcX;
                                        if (tokens[n] > 0) {
                                            srcX = this.glyphSrcX[tokens[n]][form];
                                            // The form's offset entries become the mark anchors.
                                            // They are refreshed only while drawing, since
                                            // measuring never places marks.
                                            markBottom = this.glyphOffsetX[tokens[n]][form];
                                            markTop = this.glyphOffsetY[tokens[n]][form];
                                        } else {
                                            srcX = getControlGlyphX(tokens[n], form);
                                            markBottom = getControlOffset(tokens[n]);
                                            markTop = getControlHeight(tokens[n]);
                                        }
                                        lastWidth = widthOf(w);
                                        if (useAlt) {
                                            if (this.altImage == null) {
                                                try {
                                                    this.altImage = ImageLoader.loadImage(this.altImagePath);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            drawGlyph(this.altImage, srcX, w, penX, y, true);
                                        } else {
                                            if (this.mainImage == null) {
                                                try {
                                                    this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                                                } catch (Exception ignored) {
                                                }
                                            }
                                            drawGlyph(this.mainImage, srcX, w, penX, y, true);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                // The pen moves by the form's width even when drawing threw, so
                                // measuring and drawing give the same advance.
                                penX -= widthOf(w);
                            }
                        }
                    }
                    return penX;
                }
                // Icon run: laid out left to right inside its total width
                int total = 0;
                // The total adds icon widths and, for every other token, the font's width of the
                // character mapCode(code) minus 26. This reads the font from graphics even when
                // only measuring.
                for (int n = 0; n < count; n++) {
                    if (tokens[n] >= 74 && tokens[n] <= 83) {
                        total += widthOf(this.iconWidth[tokens[n] - 74]);
                    } else {
                        total += this.graphics.getFont().charWidth((char) (mapCode(tokens[n]) - 26));
                    }
                }
                // drawX starts total pixels left of the pen. Each icon goes to drawGlyph with
                // drawX as its right edge, then drawX moves right by the icon width; non-icon
                // tokens are not drawn.
                int drawX = penX - total;
                for (int n = 0; n < count; n++) {
                    if (tokens[n] >= 74 && tokens[n] <= 83) {
                        if (draw) {
                            if (useAlt) {
                                if (this.altImage == null) {
                                    try {
                                        this.altImage = ImageLoader.loadImage(this.altImagePath);
                                    } catch (Exception ignored) {
                                    }
                                }
                                drawGlyph(this.altImage, this.iconSrcX[tokens[n] - 74], this.iconWidth[tokens[n] - 74], drawX, y, true);
                            } else {
                                if (this.mainImage == null) {
                                    try {
                                        this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                                    } catch (Exception ignored) {
                                    }
                                }
                                drawGlyph(this.mainImage, this.iconSrcX[tokens[n] - 74], this.iconWidth[tokens[n] - 74], drawX, y, true);
                            }
                        }
                        drawX += widthOf(this.iconWidth[tokens[n] - 74]);
                    }
                }
                // When the run holds only icons, drawX ends back at penX, so the pen moves left by
                // the run's total width.
                return drawX - total;
            }
            // A single token that isn't an icon advances the pen by its form-0 width. Marks 46 to
            // 73 are drawn from the mark sheets, everything else from the main sheets.
            if (tokens[0] >= 84 || tokens[0] <= 73) {
                int w = widthOf(this.glyphWidth[tokens[0]][0]);
                if (draw) {
                    if (tokens[0] > 45 && tokens[0] < 74) {
                        // A lone mark has its right edge at penX plus its form-1 width;
                        // top-aligned marks sit at y, the others one lineHeight lower.
                        if (this.frameTopAligned[tokens[0] - 45]) {
                            if (useAlt) {
                                if (this.sheetTwo == null) {
                                    try {
                                        this.sheetTwo = ImageLoader.loadImage(this.sheetTwoPath);
                                    } catch (Exception ignored) {
                                    }
                                }
                                drawGlyph(this.sheetTwo, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX + this.glyphWidth[tokens[0]][1], y, true);
                            } else {
                                if (this.sheetOne == null) {
                                    try {
                                        this.sheetOne = ImageLoader.loadImage(this.sheetOnePath);
                                    } catch (Exception ignored) {
                                    }
                                }
                                drawGlyph(this.sheetOne, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX + this.glyphWidth[tokens[0]][1], y, true);
                            }
                        } else if (useAlt) {
                            if (this.sheetTwo == null) {
                                try {
                                    this.sheetTwo = ImageLoader.loadImage(this.sheetTwoPath);
                                } catch (Exception ignored) {
                                }
                            }
                            drawGlyph(this.sheetTwo, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX + this.glyphWidth[tokens[0]][1], y + this.lineHeight, true);
                        } else {
                            if (this.sheetOne == null) {
                                try {
                                    this.sheetOne = ImageLoader.loadImage(this.sheetOnePath);
                                } catch (Exception ignored) {
                                }
                            }
                            drawGlyph(this.sheetOne, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX + this.glyphWidth[tokens[0]][1], y + this.lineHeight, true);
                        }
                    } else {
                        // Codes 101 to 119 return here straight after drawing, with the same penX
                        // - w the other codes get below.
                        if (tokens[0] > 100 && tokens[0] < 120) {
                            if (useAlt) {
                                if (this.altImage == null) {
                                    try {
                                        this.altImage = ImageLoader.loadImage(this.altImagePath);
                                    } catch (Exception ignored) {
                                    }
                                }
                                drawGlyph(this.altImage, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX, y, true);
                                return penX - w;
                            }
                            if (this.mainImage == null) {
                                try {
                                    this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                                } catch (Exception ignored) {
                                }
                            }
                            drawGlyph(this.mainImage, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX, y, true);
                            return penX - w;
                        }
                        if (useAlt) {
                            if (this.altImage == null) {
                                try {
                                    this.altImage = ImageLoader.loadImage(this.altImagePath);
                                } catch (Exception ignored) {
                                }
                            }
                            drawGlyph(this.altImage, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX, y, true);
                        } else {
                            if (this.mainImage == null) {
                                try {
                                    this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                                } catch (Exception ignored) {
                                }
                            }
                            drawGlyph(this.mainImage, this.glyphSrcX[tokens[0]][0], this.glyphWidth[tokens[0]][0], penX, y, true);
                        }
                    }
                }
                if (tokens[0] > 100 && tokens[0] < 120) {
                    return penX - w;
                }
                return penX - w;
            }
            // Single icon: drawn left-aligned so it fills the width just left of the pen.
            width = widthOf(this.iconWidth[tokens[0] - 74]);
            if (draw) {
                if (!useAlt) {
                    if (this.mainImage == null) {
                        try {
                            this.mainImage = ImageLoader.loadImage(this.mainImagePath);
                        } catch (Exception ignored) {
                        }
                    }
                    drawGlyph(this.mainImage, this.iconSrcX[tokens[0] - 74], this.iconWidth[tokens[0] - 74], penX - width, y, false);
                } else {
                    if (this.altImage == null) {
                        try {
                            this.altImage = ImageLoader.loadImage(this.altImagePath);
                        } catch (Exception ignored) {
                        }
                    }
                    drawGlyph(this.altImage, this.iconSrcX[tokens[0] - 74], this.iconWidth[tokens[0] - 74], penX - width, y, false);
                }
            }
        } catch (Exception exception) {
            // Any exception that escapes, such as an index out of range for an unexpected code,
            // makes the run count as 3 pixels wide.
            return x - 3;
        }
        // Only the single-icon path reaches this return.
        return penX - width;
    }

    /**
     * Draws a byte line from x and y without wrapping. It cuts the line into runs of one kind and
     * starts a new line only at code 60, returning the height used. Negative x or y mean the
     * origin. Selection bounds are inclusive indices into text. The array is changed in place: -10
     * becomes 35 and -32 becomes 45.
     */
    private int renderText(byte[] text, boolean skipDrawing, int x, int y, int selStart, int selEnd) {
        for (int n = 0; n < 50; n++) {
            this.lineBuffer[n] = 0;
        }

        tokenCount = 0;
        if (x < 0) {
            x = this.originX;
        }

        if (y < 0) {
            y = this.originY;
        }

        int penX = x;
        int penY = y;
        int length = 0;
        int height = this.lineHeight;
        int kind = 0;
        int prevKind = 0;
        int n = 0;

        while (n < text.length) {
            // A replaced byte keeps the kind of the byte before it, because the else-if chain ends
            // on this branch.
            if (text[n] == -10) {
                text[n] = 35;
            } else if (text[n] == -32) {
                text[n] = 45;
            } else if (text[n] > 100 && text[n] < 121) {
                prevKind = kind;
                kind = 10;
            } else if (text[n] > 73 && text[n] < 84 || text[n] > 121) {
                prevKind = kind;
                kind = 2;
            } else if (isWideGlyph(text[n])) {
                prevKind = kind;
                kind = 8;
            } else if (text[n] < 150 && text[n] > 0) {
                prevKind = kind;
                kind = 1;
            } else {
                prevKind = kind;
                kind = 3;
            }

            // Every byte except space (50), break (60) and end (0) is collected. A prevKind of 0
            // marks a fresh start, so the first byte after a separator never flushes.
            if (text[n] != 50 && text[n] != 0 && text[n] != 60) {
                if (kind != prevKind && prevKind != 0) {
                    tokenCount++;
                    // Measuring also applies drawTokens' in-place pair combining to the buffer
                    // before it is drawn.
                    measureRun(this.lineBuffer, length);
                    prevKind = 0;
                    if (length != 0) {
                        // A run is drawn from the alternate sheets when the index of the byte that
                        // ends it lies within the selection.
                        penX = drawTokens(penX, penY, this.lineBuffer, length, !skipDrawing, selStart <= n && selEnd >= n);
                        if (text[n] == 50) {
                            penX -= this.wordGap;
                        }
                    } else if (text[n] == 50) {
                        penX -= this.wordGap;
                    }

                    length = 0;
                    if (text[n] == 60) {
                        penX = this.originX;
                        penY += this.lineHeight + this.lineSpacing;
                        height += this.lineHeight + this.lineSpacing;
                    }
                }

                // Bytes widen to signed ints, so codes above 127 arrive as negative values.
                this.lineBuffer[length] = text[n];
                this.lineBuffer[length] = identity(this.lineBuffer[length]);
                // Codes 66 and 67 are swapped before drawing; layoutLines does the same for
                // justified runs.
                if (this.lineBuffer[length] == 66) {
                    this.lineBuffer[length] = 67;
                } else if (this.lineBuffer[length] == 67) {
                    this.lineBuffer[length] = 66;
                }

                // Caps a run at 24 tokens: from the 25th byte on, each byte goes to slot 24,
                // outside the counted part, and is dropped.
                if (length >= 23) {
                    length = 23;
                }

                length++;
                n++;
                continue;
            }

            // Separator: space (50), line break (60) or end of text (0)
            tokenCount++;
            // The separator ends the run, and the pen moves by the run's width plus wordGap.
            // Example: a second space in a row adds one more wordGap.
            measureRun(this.lineBuffer, length);
            prevKind = 0;
            if (length != 0) {
                penX = drawTokens(penX, penY, this.lineBuffer, length, !skipDrawing, selStart <= n && selEnd >= n) - this.wordGap;
            } else if (text[n] == 50) {
                penX -= this.wordGap;
            }

            length = 0;
            // A break returns the pen to originX and moves down by lineHeight plus lineSpacing; 18
            // and 2 move it 20 pixels.
            if (text[n] == 60) {
                penX = this.originX;
                penY += this.lineHeight + this.lineSpacing;
                height += this.lineHeight + this.lineSpacing;
            }

            if (text[n] == 0) {
                break;
            }
            // Only a space resets kind, so the byte after a break can still trigger a flush of an
            // empty run, which draws nothing.
            if (text[n] == 50) {
                kind = 0;
            }
            n++;
        }

        // Text without a terminating 0 leaves its last run here; that run's selection test uses
        // text.length.
        if (length != 0) {
            tokenCount++;
            measureRun(this.lineBuffer, length);
            if (length != 0) {
                drawTokens(penX, penY, this.lineBuffer, length, !skipDrawing, selStart <= text.length && selEnd >= text.length);
                return height;
            }
        }
        // Height is lineHeight plus lineHeight + lineSpacing for each break, so 18, 2 and two
        // breaks give 58.
        return height;
    }

    /**
     * Measures a run by drawing nothing from x 1000 and taking how far the pen moved left.
     * Example: widths 5 and 7 end at 988, giving 12. A count of 0 gives 0 without calling
     * drawTokens, and a run that throws gives 3.
     */
    private int measureRun(int[] tokens, int count) {
        if (count == 0) {
            return 0;
        } else {
            int end = drawSegment(1000, 0, tokens, count, false);
            return 1000 - end;
        }
    }

    /**
     * Lays out the reader bytes from start to end and draws the first line, returning the height
     * of all laid-out lines. Selection bounds are absolute reader positions.
     */
    public final int layoutText(ChunkedReader reader, int start, int end, int selStart, int selEnd, boolean skipDrawing) {
        int result = this.layoutLines(reader, start, end, selStart, selEnd, skipDrawing, false);
        return result;
    }

    private int layoutLines(ChunkedReader reader, int start, int end, int selStart, int selEnd, boolean skipDrawing, boolean measure) {
        this.highlightMarkers[0] = 0;
        // lineRunWidth and lineRunCount are added to below, so each line used must start from 0.
        for (int n = 0; n < 20; n++) {
            this.lineBuffer[n] = 0;
            this.lineStartIndex[n] = 0;
            this.lineEndsWithBreak[n] = false;
            this.lineRunWidth[n] = 0;
            this.lineRunCount[n] = 0;
            for (int m = 0; m < 20; m++) {
                this.lineRunStart[n][m] = 0;
                this.lineRunLength[n][m] = 0;
            }
        }

        tokenCount = 0;
        int runIndex = 0;
        int penX = this.originX;
        int penY = this.originY;
        int length = 0;
        // Lines and runs are numbered from 1; slot 0 of each table stays unused.
        int line = 1;
        this.lineStartIndex[1] = start;
        int kind = 0;
        this.resumeIndex = end;
        // Bytes are read one at a time after the seek, and pos tracks the position of the byte
        // just read.
        reader.seek(start);
        int pos = start;

        // First pass: split the text into lines and runs
        while (pos < end) {
            byte code = reader.readByte();
            int prevKind;
            // Same kind classification as in renderText.
            if (code > 100 && code < 121) {
                prevKind = kind;
                kind = 10;
            } else if (code > 73 && code < 84 || code > 121) {
                prevKind = kind;
                kind = 2;
            } else if (isWideGlyph(code)) {
                prevKind = kind;
                kind = 8;
            } else if (code < 150 && code > 0) {
                prevKind = kind;
                kind = 1;
            } else {
                prevKind = kind;
                kind = 3;
            }

            if (code != 50 && code != 0 && code != 60) {
                // A kind change inside a word places the collected run now, wrapping first if it
                // would pass wrapWidth. Example: penX 100, wrapWidth 20 and a run 90 wide give 10,
                // which is below 20, so the run starts a new line at originX.
                if (kind != prevKind && prevKind != 0) {
                    tokenCount++;
                    int width = measureRun(this.lineBuffer, length);
                    if (penX - width < this.wrapWidth) {
                        penX = this.originX;
                        penY += this.lineHeight;
                        line++;
                        // The new line starts at the run's first byte, since the current byte is
                        // not in the buffer yet.
                        this.lineStartIndex[line] = pos - length;
                        runIndex = 0;
                    }

                    // If the next line would pass pageBottom, the pending run is dropped and
                    // layout stops with pos at the byte just read.
                    if (this.pageBottom != 0 && penY + this.lineHeight > this.pageBottom) {
                        length = 0;
                        break;
                    }

                    if (length != 0) {
                        // The measuring path places the run through drawTokens; the other path
                        // subtracts the width already measured.
                        if (measure) {
                            penX = drawSegment(penX, penY, this.lineBuffer, length, false);
                        } else {
                            penX -= width;
                        }

                        if (code == 50) {
                            penX -= this.wordGap;
                        }
                    } else if (code == 50) {
                        penX -= this.wordGap;
                    }

                    // Run numbers restart at 1 on each line; the width and count totals feed
                    // justification in the second pass.
                    if (length != 0) {
                        runIndex++;
                        this.lineRunStart[line][runIndex] = pos - length;
                        this.lineRunLength[line][runIndex] = length;
                        this.lineRunWidth[line] += width;
                        this.lineRunCount[line]++;
                        length = 0;
                    }

                    if (code == 60) {
                        penX = this.originX;
                        penY += this.lineHeight;
                        this.lineEndsWithBreak[line] = true;
                        line++;
                        this.resumeIndex = pos + 1;
                        this.lineStartIndex[line] = pos - length;
                        runIndex = 0;
                    }

                    if (this.pageBottom != 0 && penY + this.lineHeight > this.pageBottom) {
                        break;
                    }
                }

                // Collected without the 66/67 swap; the second pass reads the bytes again from the
                // reader.
                this.lineBuffer[length] = code;
                if (length >= 23) {
                    length = 23;
                }

                length++;
                pos++;
                continue;
            }

            tokenCount++;
            // A separator places the pending run with the same wrap and page checks as a kind
            // change.
            int width = measureRun(this.lineBuffer, length);
            if (penX - width < this.wrapWidth) {
                penX = this.originX;
                penY += this.lineHeight;
                line++;
                this.lineStartIndex[line] = pos - length;
                runIndex = 0;
            }

            if (this.pageBottom != 0 && penY + this.lineHeight > this.pageBottom) {
                length = 0;
                break;
            }

            if (length != 0) {
                if (measure) {
                    // Only the measuring path subtracts wordGap after a run; the other path
                    // advances by the run width alone when deciding wraps.
                    penX = drawSegment(penX, penY, this.lineBuffer, length, false) - this.wordGap;
                } else {
                    penX -= width;
                }
            } else if (code == 50) {
                penX -= this.wordGap;
            }

            if (length != 0) {
                runIndex++;
                this.lineRunStart[line][runIndex] = pos - length;
                this.lineRunLength[line][runIndex] = length;
                this.lineRunCount[line]++;
                this.lineRunWidth[line] += width;
                length = 0;
            }

            // A break ends the line and flags it so the second pass won't justify it. length is 0
            // here, so the next line starts at the break byte, which the second pass skips when
            // copying.
            if (code == 60) {
                penX = this.originX;
                penY += this.lineHeight;
                this.lineEndsWithBreak[line] = true;
                line++;
                this.resumeIndex = pos + 1;
                this.lineStartIndex[line] = pos - length;
                runIndex = 0;
                if (this.pageBottom != 0 && penY + this.lineHeight > this.pageBottom) {
                    break;
                }
            }

            // Layout continues unless the page is full or the end byte 0 was read; a space resets
            // kind as in renderText.
            if ((this.pageBottom == 0 || penY + this.lineHeight <= this.pageBottom) && code != 0) {
                if (code == 50) {
                    kind = 0;
                }
                pos++;
                continue;
            }
            break;
        }

        // A run cut off by the end of the range is placed with the same checks. When the page is
        // full its length becomes 0, but a run entry is still recorded.
        if (length != 0) {
            tokenCount++;
            if (penX - measureRun(this.lineBuffer, length) < this.wrapWidth) {
                penX = this.originX;
                penY += this.lineHeight;
                line++;
                this.lineStartIndex[line] = pos - length;
                runIndex = 0;
                if (this.pageBottom != 0 && penY + this.lineHeight > this.pageBottom) {
                    length = 0;
                }
            } else if (this.pageBottom != 0 && penY + this.lineHeight > this.pageBottom) {
                length = 0;
            }

            if (length != 0 && measure) {
                drawSegment(penX, penY, this.lineBuffer, length, false);
            }

            runIndex++;
            this.lineRunStart[line][runIndex] = pos - length;
            this.lineRunLength[line][runIndex] = length;
            int width = measureRun(this.lineBuffer, length);
            this.lineRunWidth[line] += width;
            this.lineRunCount[line]++;
        }

        // Measuring stops here. The height is penY - originY + lineHeight, so three lines of
        // height 18 give 54.
        if (measure) {
            if (this.resumeIndex == 0) {
                this.resumeIndex = pos;
            }
            return penY - this.originY + this.lineHeight;
        }

        // Second pass: draw the first line, justified unless it ends with a break
        this.lineEndsWithBreak[line] = true;
        // The entry after the last line closes its byte range. With the break flag forced just
        // above, the last line is never justified.
        this.lineStartIndex[line + 1] = pos;
        int markerIndex = 1;
        // Width a justified line must fill, from originX leftward to wrapWidth.
        int available = this.originX - this.wrapWidth;
        boolean inSelection = false;

        for (int l = 1; l <= 1; l++) {
            int lineStart = this.lineStartIndex[l];
            int lineEnd = this.lineStartIndex[l + 1];
            int lineY = this.originY + this.lineHeight * (l - 1);
            // A line that ends in a break is drawn by renderText at natural spacing, from a copy
            // without its 60 bytes.
            if (this.lineEndsWithBreak[l]) {
                int count = 0;
                reader.seek(lineStart);

                for (int p = lineStart; p < lineEnd; p++) {
                    byte code = reader.readByte();
                    if (code != 60) {
                        this.lineBytes[count] = code;
                        count++;
                    }
                }

                int savedResume = this.resumeIndex;
                // A line whose last kept byte is 123 adds one to the marker count in slot 0.
                if (count > 0 && this.lineBytes[count - 1] == 123) {
                    this.highlightMarkers[0]++;
                }

                this.lineBytes[count] = 0;
                // renderText takes selection bounds relative to the line's first byte.
                renderText(this.lineBytes, skipDrawing, this.originX, lineY, selStart - lineStart, selEnd - lineStart);
                this.resumeIndex = savedResume;
            } else {
                // gap spreads the slack evenly between runs, and extra holds the remainder, handed
                // out 1 pixel at a time to the first gaps. Example: width 200, run widths summing
                // to 170 and 4 runs give slack 30 and gap 10. Slack 32 gives gap 10 and extra 2,
                // so the first two gaps are 11.
                int slack = available - this.lineRunWidth[l];
                int gap;
                if (this.lineRunCount[l] > 1) {
                    gap = slack / (this.lineRunCount[l] - 1);
                } else {
                    gap = this.wordGap;
                }
                int extra = slack - gap * (this.lineRunCount[l] - 1);
                int runX = this.originX;

                for (int n = 0; n < 50; n++) {
                    this.runWidths[n] = 0;
                }

                for (int r = 1; r <= this.lineRunCount[l]; r++) {
                    int runStart = this.lineRunStart[l][r];
                    reader.seek(runStart);

                    for (int p = runStart; p < this.lineRunStart[l][r] + this.lineRunLength[l][r]; p++) {
                        byte code = reader.readByte();
                        // A code 123 stores a marker x: runX minus the width measured over the run
                        // length with the buffer as filled so far.
                        if (code == 123) {
                            this.highlightMarkers[markerIndex] = runX - measureRun(this.runWidths, this.lineRunLength[l][r]);
                            markerIndex++;
                            this.highlightMarkers[0] = markerIndex - 1;
                            this.highlightCount++;
                        }

                        // The run's bytes are copied with the same 66/67 swap as in renderText.
                        this.runWidths[p - runStart] = identity((int) code);
                        // Selection here is half-open in absolute positions. The run's last byte
                        // decides whether the whole run uses the alternate sheets.
                        if (p >= selStart && p < selEnd) {
                            inSelection = true;
                        } else {
                            inSelection = false;
                        }
                        if (this.runWidths[p - runStart] == 66) {
                            this.runWidths[p - runStart] = 67;
                        } else if (this.runWidths[p - runStart] == 67) {
                            this.runWidths[p - runStart] = 66;
                        }
                    }

                    int nextX = drawTokens(runX, lineY, this.runWidths, this.lineRunLength[l][r], !skipDrawing, inSelection);
                    // resumeIndex follows the end of each drawn run.
                    this.resumeIndex = this.lineRunStart[l][r] + this.lineRunLength[l][r];
                    // The next run starts gap pixels left of where this one ended, and one pixel
                    // further while extra lasts.
                    runX = nextX - gap;
                    if (extra != 0) {
                        extra--;
                        runX--;
                    }
                }
            }
        }

        // If nothing left resumeIndex non-zero, it falls back to the position the first pass
        // reached.
        if (this.resumeIndex == 0) {
            this.resumeIndex = pos;
        }
        // Same height formula as the measuring return.
        return penY - this.originY + this.lineHeight;
    }

    /**
     * Sheet column for combined codes. -1 (27 then 1) reuses code 40's column for the form. -2 (27
     * then 43) has one column for forms 0 and 2 and another for forms 1 and 3. -100 to -102 are
     * the merged marks. Values are fixed per variant; unknown codes and variants give 0.
     */
    private int getControlGlyphX(int code, int form) {
        if (this.variant == 2) {
            switch(code) {
                case -102:
                    return 136;
                case -101:
                    return 142;
                case -100:
                    return 130;
                case -2:
                    if (form == 0 || form == 2) {
                        return 1776;
                    }
                    return 1787;
                case -1:
                    return this.glyphSrcX[40][form];
                default:
                    return 0;
            }
        } else if (this.variant == 1) {
            switch(code) {
                case -102:
                    return 209;
                case -101:
                    return 218;
                case -100:
                    return 200;
                case -2:
                    if (form == 0 || form == 2) {
                        return 1972;
                    }
                    return 1984;
                case -1:
                    return this.glyphSrcX[40][form];
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Anchor for marks below a combined glyph, copied into markTop; only -1 and -2 have values.
     */
    private int getControlHeight(int code) {
        if (this.variant == 2) {
            switch(code) {
                case -2:
                    return 16;
                case -1:
                    return 16;
                default:
                    return 0;
            }
        } else if (this.variant == 1) {
            switch(code) {
                case -2:
                    return 12;
                case -1:
                    return 8;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Width for each combined code and variant; -1 takes code 40's width for the form, so the pair
     * advances the pen as far as that glyph does.
     */
    private int getControlWidth(int code, int form) {
        if (this.variant == 1) {
            switch(code) {
                case -102:
                    return 9;
                case -101:
                    return 9;
                case -100:
                    return 9;
                case -2:
                    if (form == 0 || form == 2) {
                        return 12;
                    }
                    return 14;
                case -1:
                    return this.glyphWidth[40][form];
                default:
                    return 0;
            }
        } else if (this.variant == 2) {
            switch(code) {
                case -102:
                    return 6;
                case -101:
                    return 6;
                case -100:
                    return 6;
                case -2:
                    if (form == 0 || form == 2) {
                        return 12;
                    }
                    return 13;
                case -1:
                    return this.glyphWidth[40][form];
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * For -1 and -2 this is the anchor copied into markBottom; for -100 to -102 it serves as the
     * merged mark's height.
     */
    private int getControlOffset(int code) {
        if (this.variant == 1) {
            switch(code) {
                case -102:
                    return 9;
                case -101:
                    return 8;
                case -100:
                    return 9;
                case -2:
                    return 7;
                case -1:
                    return 10;
                default:
                    return 0;
            }
        } else if (this.variant == 2) {
            switch(code) {
                case -102:
                    return 13;
                case -101:
                    return 14;
                case -100:
                    return 13;
                case -2:
                    return 12;
                case -1:
                    return 12;
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns false for every code, so in drawTokens a letter after a combined glyph never joins
     * it.
     */
    private static boolean isSpecialCode(int code) {
        switch(code) {
            case -2:
                return false;
            case -1:
                return false;
            default:
                return false;
        }
    }

    /**
     * Returns the width as given; most pen advances in drawTokens pass through it.
     */
    private static int widthOf(int width) {
        return width;
    }

    /**
     * Drops the Graphics reference; graphics must be set again before any drawing, or any
     * measuring of icon runs.
     */
    public final void releaseGraphics() {
        this.graphics = null;
    }

    /**
     * Drops all cached sheets. Their paths stay, so the next draw that needs a sheet loads it
     * again.
     */
    public final void releaseImages() {
        this.mainImage = null;
        this.altImage = null;
        this.sheetOne = null;
        this.sheetTwo = null;
    }
}
