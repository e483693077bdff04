/*
 * Maps an image index to a resource path and to a fixed array of break values. Both lookups are
 * static and keep no state.
 */
package unnamed;

public final class ImageUtil {

    public static String imagePath(int imageIndex) {
        return "/Images/" + imageIndex;
    }

    /**
     * Returns null for any index not in the switch, so callers must handle null. Index 9 gives two
     * entries, 24 gives a single 0, and each other listed index gives a single 100.
     */
    public static int[] pageBreaks(int imageIndex) {
        int[] sizes = null;
        switch (imageIndex) {
            case 6:
                sizes = new int[]{100};
                break;

            case 8:
                sizes = new int[]{100};
                break;

            case 9:
                sizes = new int[]{100, 350};
                break;

            case 12:
                sizes = new int[]{100};
                break;

            case 14:
                sizes = new int[]{100};
                break;

            case 15:
                sizes = new int[]{100};
                break;

            case 16:
                sizes = new int[]{100};
                break;

            case 22:
                sizes = new int[]{100};
                break;

            case 24:
                sizes = new int[]{0};
                break;

            case 29:
                sizes = new int[]{100};
        }

        return sizes;
    }
}
