/*
 * Produces a black and white bitmap by error diffusion in row-major order, giving each of six
 * fixed neighbours an eighth of every pixel's error.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The one-bit look of early desktop screens: black and white only, with Atkinson dithering, which
 * spreads three quarters of each pixel's error over six neighbours.
 */
public class MacFilter {
    private static final int[][] NEIGHBOURS = {{1, 0}, {2, 0}, {-1, 1}, {0, 1}, {1, 1}, {0, 2}};

    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        float[] grey = Luminance.of(source, pixels);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean white = grey[i] >= 128;
                // Example: grey 100 becomes black with a share of 12.5 per neighbour; grey 200
                // becomes white with a share of -6.875.
                float share = (grey[i] - (white ? 255 : 0)) / 8;
                pixels[i] = white ? Color.WHITE : Color.BLACK;
                for (int[] n : NEIGHBOURS) {
                    int nx = x + n[0];
                    int ny = y + n[1];
                    // All offsets point right or down, so ny never goes negative; only x can fall
                    // below 0, through the (-1, 1) neighbour.
                    if (nx >= 0 && nx < width && ny < height) grey[ny * width + nx] += share;
                }
            }
        }
        // Copied because a bitmap built from an int array is immutable.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }
}
