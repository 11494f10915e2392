package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for GPUImage's halftone filter (OpenGL cannot run here): black dots on white on a grid
 * a hundredth of the width apart, each as large as its cell is dark.
 */
public class GPUImageHalftoneFilter extends GPUImageFilter {

    @Override
    public Bitmap render(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Cell width is fixed here, with a 4 px floor; GPUImage's halftone filter takes it from
        // setFractionalWidthOfAPixel.
        float cell = Math.max(4, width / 100f);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(out);
        Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
        ink.setColor(Color.BLACK);
        for (float y = cell / 2; y < height; y += cell) {
            for (float x = cell / 2; x < width; x += cell) {
                float darkness = 1 - luminance(source.getPixel((int) x, (int) y));
                canvas.drawCircle(x, y, (float) (cell / Math.sqrt(2) * Math.sqrt(darkness)), ink);
            }
        }
        return out;
    }
}
