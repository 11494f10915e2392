package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage's CGA filter (OpenGL cannot run here): the picture at 320 cells across,
 * each cell in the nearest of the four colours of the CGA palette (black, cyan, magenta, white).
 */
public class GPUImageCGAColorspaceFilter extends GPUImageFilter {
    private static final int[] PALETTE = {Color.BLACK, Color.rgb(85, 255, 255), Color.rgb(255, 85, 255), Color.WHITE};

    @Override
    public Bitmap render(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Square cells width/320 pixels wide, at least 1: a 1000-pixel picture gets 3-pixel cells.
        // GPUImage's shader instead uses a fixed grid of 200 columns and 320 rows.
        int cell = Math.max(1, width / 320);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sample = pixels[(y - y % cell) * width + (x - x % cell)];
                out[y * width + x] = nearest(sample);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int nearest(int colour) {
        int best = PALETTE[0];
        long bestDistance = Long.MAX_VALUE;
        for (int candidate : PALETTE) {
            long dr = Color.red(colour) - Color.red(candidate);
            long dg = Color.green(colour) - Color.green(candidate);
            long db = Color.blue(colour) - Color.blue(candidate);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }
}
