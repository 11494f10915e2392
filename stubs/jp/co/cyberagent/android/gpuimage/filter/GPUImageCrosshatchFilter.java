package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage's crosshatch filter (OpenGL cannot run here): black hatching on white,
 * with one more set of diagonal lines for each step the picture darkens.
 */
public class GPUImageCrosshatchFilter extends GPUImageFilter {

    @Override
    public Bitmap render(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int spacing = Math.max(4, width / 30);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float l = luminance(pixels[y * width + x]);
                int down = Math.floorMod(x + y, spacing);
                int up = Math.floorMod(x - y, spacing);
                boolean ink = (l < 0.9f && down == 0) || (l < 0.7f && up == 0)
                        || (l < 0.5f && down == spacing / 2) || (l < 0.3f && up == spacing / 2);
                pixels[y * width + x] = ink ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }
}
