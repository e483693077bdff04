/*
 * Keeps app-wide static settings, lazily built text renderers and resource loaders, and small
 * drawing, scaling, lookup and exit helpers shared by the screens. MainCanvas writes the screen
 * size here. Each getter reads the font and language indices only when it first builds its
 * renderer, so those indices must be set before that first call. Each getter caches one instance.
 * When free heap runs low, ensureMemory releases the images of those cached instances in a fixed
 * order.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import ralbebex.sdk.Ashura;

public final class AppUtil {

    public static int sizeX = 0;

    /**
     * The MainCanvas constructor sets these, and they stay 0 until that class is loaded.
     * AudioPlayer and Tooltip clip and centre by these values.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private static ArabicTextRenderer defaultFont;
    private static ArabicTextRenderer tahomaFont;
    /**
     * Public so it can be cleared. getLocalFont builds it only while it is null, so a later change
     * of fontFamily or fontVariant takes effect only after it is reset.
     */
    public static ArabicTextRenderer localFont;
    public static int fontFamily = 0;
    public static int fontVariant = 1;
    public static int languageId = 0;
    public static int sizeIndex = 1;
    public static int emojiIndex = 3;
    public static int iconIndex = 2;
    public static int smileyIndex = 4;
    private static BitmapFont tahoma85Font;
    public static MIDlet midlet = null;

    /**
     * Stroke style 0 is Graphics.SOLID, and it is set both before and after, so the outline and
     * any later drawing use solid lines. The fill is a mid grey and the outline a darker grey,
     * both with 5-pixel corner arcs.
     */
    public static void drawRoundedBox(Graphics graphics, int x, int y, int w, int h) {
        graphics.setStrokeStyle(0);
        graphics.setColor(0x85, 0x83, 0x83);
        graphics.fillRoundRect(x, y, w, h, 5, 5);
        graphics.setColor(0x62, 0x62, 0x62);
        graphics.drawRoundRect(x, y, w, h, 5, 5);
        graphics.setStrokeStyle(0);
    }

    /**
     * Index 0 and any index outside 1 to 15 leave the current colour unchanged.
     */
    public static void setPaletteColor(Graphics graphics, int index) {
        switch (index) {
            case 0: break;
            case 1: graphics.setColor(0x80, 0x80, 0x80); break;
            case 2: graphics.setColor(0xff, 0xff, 0xff); break;
            case 3: graphics.setColor(0x82, 0xd8, 0x59); break;
            case 4: graphics.setColor(0xcd, 0xff, 0xb6); break;
            case 5: graphics.setColor(0x53, 0xa9, 0x29); break;
            case 6: graphics.setColor(0xff, 0xff, 0xff); break;
            case 7: graphics.setColor(0x80, 0x80, 0x80); break;
            case 8: graphics.setColor(0x80, 0xff, 0x80); break;
            case 9: graphics.setColor(0xc8, 0xc8, 0xc8); break;
            case 10: graphics.setColor(0xe0, 0xc4, 0x28); break;
            case 11: graphics.setColor(0xf4, 0xde, 0x6f); break;
            case 12: graphics.setColor(0xff, 0xff, 0xff); break;
            case 13: graphics.setColor(0xff, 0xff, 0xff); break;
            case 14: graphics.setColor(0x97, 0x8, 0x8); break;
            case 15: graphics.setColor(0xff, 0xff, 0xff); break;
        }
    }

    /**
     * Built on the first call and reused afterwards; the other font and loader getters below
     * follow the same pattern.
     */
    public static ArabicTextRenderer getDefaultFont() {
        if (defaultFont == null) {
            defaultFont = new ArabicTextRenderer();
        }
        return defaultFont;
    }

    public static ArabicTextRenderer getTahomaFont() {
        if (tahomaFont == null) {
            tahomaFont = new ArabicTextRenderer("/tahomaW120.SCI", "/tahomaW120.FNT");
        }
        return tahomaFont;
    }

    /**
     * Maps a signed byte into 0 to 255, so -1 becomes 255 and -128 becomes 128; non-negative bytes
     * pass through unchanged.
     */
    public static int toUnsigned(byte b) {
        int val = b;
        if (b < 0) val += 256;
        return val;
    }

    private static String getLanguageName(int id) {
        switch (id) {
            case 0: return "Arabic";
            case 1: return "Yagut";
            default: return "";
        }
    }

    private static String getFontFamilyName(int family) {
        if (family == 0) return "Tahoma";
        return "Mitra";
    }

    /**
     * Each path is "/" + family name + variant number + extension, so the defaults (family 0,
     * variant 1) load the family-0 name followed by "1" with both extensions.
     */
    public static ArabicTextRenderer getLocalFont() {
        if (localFont == null) {
            localFont = new ArabicTextRenderer(
                    "/" + getFontFamilyName(fontFamily) + fontVariant + ".SCI",
                    "/" + getFontFamilyName(fontFamily) + fontVariant + ".FNT");
        }
        return localFont;
    }

    /**
     * Families outside 0 to 4, and family 4 with a variant other than 1 or 2, return 1. Through
     * the fall-through, getTrackId(0, 4) skips the tables for families 1 and 2 and returns 13 from
     * family 3.
     */
    public static int getTrackId(int family, int variant) {
        // a variant missing from a family's table falls through to the next family's table
        switch (family) {
            case 0:
                switch (variant) {
                    case 1: return 1;
                    case 2: return 2;
                    case 3: return 3;
                }
            case 1:
                switch (variant) {
                    case 1: return 4;
                    case 2: return 5;
                    case 3: return 6;
                }
            case 2:
                switch (variant) {
                    case 1: return 7;
                    case 2: return 8;
                    case 3: return 9;
                }
            case 3:
                switch (variant) {
                    case 1: return 10;
                    case 2: return 11;
                    case 3: return 12;
                    case 4: return 13;
                }
            case 4:
                switch (variant) {
                    case 1: return 14;
                    case 2: return 15;
                }
                break;
            default:
                return 1;
        }
        return 1;
    }

    /**
     * Ids 1 to 15 map to suffixes "1" to "10", with several ids sharing one: 7, 8 and 9 all give
     * "5". Any other id gives "1".
     */
    public static String getIconSuffix(int id) {
        switch (id) {
            case 1: return "2";
            case 2: return "1";
            case 3: return "1";
            case 4: return "3";
            case 5: return "4";
            case 6: return "4";
            case 7: return "5";
            case 8: return "5";
            case 9: return "5";
            case 10: return "6";
            case 11: return "7";
            case 12: return "8";
            case 13: return "9";
            case 14: return "10";
            case 15: return "10";
            default: return "1";
        }
    }

    public static Image getEmptyImage() {
        return null;
    }

    public static int getDefaultLevel() {
        return 6;
    }

    /**
     * Nearest-neighbour resize done in two passes with 16.16 fixed-point steps. The first pass
     * copies one source column into each target column through a 1-pixel clip, and the second does
     * the same for the rows of that intermediate image. newW and newH must be above 0 because they
     * are divisors.
     */
    public static Image scaleImage(Image src, int newW, int newH) {
        int origW = src.getWidth();
        int origH = src.getHeight();

        Image stage1 = Image.createImage(newW, origH);
        Graphics g1 = stage1.getGraphics();
        // Example: origW 100 and newW 50 give stepX 131072 (2.0), and accX starts at 65536 (0.5).
        // Target column 0 then shows source column 1, column 1 shows source column 3, and so on.
        int stepX = (origW << 16) / newW;
        int accX = stepX / 2;
        for (int x = 0; x < newW; x++) {
            g1.setClip(x, 0, 1, origH);
            // Shifting the whole source left by the chosen source column index puts that column
            // exactly under the 1-pixel clip at x.
            g1.drawImage(src, x - (accX >> 16), 0, Graphics.LEFT | Graphics.TOP);
            accX += stepX;
        }

        Image stage2 = Image.createImage(newW, newH);
        Graphics g2 = stage2.getGraphics();
        int stepY = (origH << 16) / newH;
        int accY = stepY / 2;
        for (int y = 0; y < newH; y++) {
            g2.setClip(0, y, newW, 1);
            g2.drawImage(stage1, 0, y - (accY >> 16), Graphics.LEFT | Graphics.TOP);
            accY += stepY;
        }
        return stage2;
    }

    public static BitmapFont getTahoma85Font() {
        if (tahoma85Font == null) {
            tahoma85Font = new BitmapFont("/tahoma85.SCI", "/tahoma85.FNT");
        }
        return tahoma85Font;
    }

    /**
     * midlet must be set and must be the application's own MIDlet class, since it is cast for
     * destroyApp(true) before notifyDestroyed.
     */
    public static void exitApp() {
        Display.getDisplay(midlet).setCurrent(null);
        ((Ashura) midlet).destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * Always false, so the silent-mode prompts in AudioPlayer are never shown.
     */
    public static boolean isSilentMode() {
        return false;
    }

    private static RichTextRenderer resourceLoader;

    /**
     * With languageId 0 and the default indices, the four loads use Arabic1.SCI with Arabic.FNT,
     * EArabic3.SCI with EArabic.FNT, EArabic4.SCI, and Arabic2.SCI. Later changes to the indices
     * need a fresh loader.
     */
    public static RichTextRenderer getResourceLoader() {
        if (resourceLoader == null) {
            resourceLoader = new RichTextRenderer();
            resourceLoader.loadImageAndTable(
                    getLanguageName(languageId) + sizeIndex + ".SCI",
                    getLanguageName(languageId) + ".FNT");
            resourceLoader.loadGlyphTable(
                    "E" + getLanguageName(languageId) + emojiIndex + ".SCI",
                    "E" + getLanguageName(languageId) + ".FNT");
            resourceLoader.setSheetTwo(
                    "E" + getLanguageName(languageId) + smileyIndex + ".SCI");
            resourceLoader.setAltImage(
                    getLanguageName(languageId) + iconIndex + ".SCI");
        }
        return resourceLoader;
    }

    public static String serviceNumber = "3000000000";
    public static int appId = 41;

    /**
     * Keeps a 100000-byte margin above requiredBytes; for requiredBytes 50000 the threshold is
     * 150000. Each stage releases one cached object's images and runs the collector, and the next
     * stage runs only if free memory is still short. The getters called here build their object
     * first if it does not exist yet.
     */
    public static void ensureMemory(int requiredBytes) {
        if (Runtime.getRuntime().freeMemory() < requiredBytes + 100000) {
            getDefaultFont().releaseImages();
            System.gc();
            if (Runtime.getRuntime().freeMemory() < requiredBytes + 100000) {
                getLocalFont().releaseImages();
                System.gc();
                if (Runtime.getRuntime().freeMemory() < requiredBytes + 100000) {
                    getTahoma85Font().releaseImages();
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < requiredBytes + 100000) {
                        getResourceLoader().releaseGraphics();
                        System.gc();
                    }
                }
            }
        }
    }

    public static String websiteUrl = "http://www.publisher.example/";
}
