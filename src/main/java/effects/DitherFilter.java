/*
 * Reduces a bitmap to four opaque greys by error diffusion, reading brightness through Luminance
 * and scanning rows top to bottom, left to right.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Floyd-Steinberg dithering to four grey levels (black, dark grey, light grey, white), the
 * palette of a four-shade handheld screen; the editor then tints it.
 */
public class DitherFilter {
    private static final int[] LEVELS = {0, 85, 170, 255};

    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        float[] grey = Luminance.of(source, pixels);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Example: grey 100 maps to 85, leaving an error of 15; the right neighbour gains
                // 6.5625, and the pixels below-left, below and below-right gain 2.8125, 4.6875 and
                // 0.9375.
                int level = nearest(grey[i]);
                float error = grey[i] - level;
                pixels[i] = Color.rgb(level, level, level);
                // Error goes only to pixels not yet visited in this scan order; the edge checks
                // drop shares that would fall outside the image.
                if (x + 1 < width) grey[i + 1] += error * 7 / 16;
                if (y + 1 < height) {
                    if (x > 0) grey[i + width - 1] += error * 3 / 16;
                    grey[i + width] += error * 5 / 16;
                    if (x + 1 < width) grey[i + width + 1] += error / 16;
                }
            }
        }
        // The bitmap built from the pixel array is immutable, so it is copied into a mutable one
        // that can be edited later.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int nearest(float value) {
        int best = LEVELS[0];
        for (int level : LEVELS) {
            // Strict less-than keeps the darker level on a tie, so 42.5 maps to 0. Accumulated
            // error can push values past 0 or 255, and these still map to the end levels.
            if (Math.abs(level - value) < Math.abs(best - value)) best = level;
        }
        return best;
    }
}
