/*
 * Static brightness helpers shared by the filters; the three weights sum to 1, so results stay
 * within 0..255.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Color;

final class Luminance {

    private Luminance() {
    }

    /** Perceived brightness, 0 to 255. */
    static float of(int colour) {
        // Example: pure red gives 0.299 * 255 = 76.245.
        return 0.299f * Color.red(colour) + 0.587f * Color.green(colour) + 0.114f * Color.blue(colour);
    }

    /** Reads the bitmap's pixels into pixels and returns the brightness of each, in that order. */
    static float[] of(Bitmap source, int[] pixels) {
        int width = source.getWidth();
        // pixels must hold at least width times height entries; the caller keeps using it as the
        // output array.
        source.getPixels(pixels, 0, width, 0, 0, width, source.getHeight());
        float[] grey = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) grey[i] = of(pixels[i]);
        return grey;
    }
}
