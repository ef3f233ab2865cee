package filtertypes;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Replacement written for this project, because the photo-filter library is not served: one filter of
 * FilterRegistry.filters. apply computes the filtered picture from the pixels of a source bitmap.
 */
public class FilterItem {
    public static final int ORIGINAL = 0, GRAYSCALE = 1, SEPIA = 2, INVERT = 3, BRIGHTEN = 4, DARKEN = 5,
            CONTRAST = 6, WARM = 7, COOL = 8;

    public final String name;
    public final int type;

    public FilterItem(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** A new bitmap with this filter applied; the source stays as it is. ORIGINAL and a null source give the source. */
    public Bitmap apply(Bitmap source) {
        if (source == null || type == ORIGINAL) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = filter(pixels[i]);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private int filter(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        int gray = (int) (0.299 * r + 0.587 * g + 0.114 * b);
        switch (type) {
            case GRAYSCALE:
                return argb(pixel, gray, gray, gray);
            case SEPIA:
                return argb(pixel, (int) (0.393 * r + 0.769 * g + 0.189 * b), (int) (0.349 * r + 0.686 * g + 0.168 * b),
                        (int) (0.272 * r + 0.534 * g + 0.131 * b));
            case INVERT:
                return argb(pixel, 255 - r, 255 - g, 255 - b);
            case BRIGHTEN:
                return argb(pixel, r + 40, g + 40, b + 40);
            case DARKEN:
                return argb(pixel, r - 40, g - 40, b - 40);
            case CONTRAST:
                return argb(pixel, (int) ((r - 128) * 1.5 + 128), (int) ((g - 128) * 1.5 + 128), (int) ((b - 128) * 1.5 + 128));
            case WARM:
                return argb(pixel, r + 30, g + 10, b - 30);
            case COOL:
                return argb(pixel, r - 30, g, b + 30);
            default:
                return pixel;
        }
    }

    private static int argb(int pixel, int r, int g, int b) {
        return Color.argb(Color.alpha(pixel), clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
