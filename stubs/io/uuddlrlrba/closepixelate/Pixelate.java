package io.uuddlrlrba.closepixelate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Stand-in for close-pixelate (the library is not served here): draws the layers, in order, into a
 * new picture of the source's size.
 */
public class Pixelate {

    public static Bitmap fromBitmap(Bitmap source, PixelateLayer... layers) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (PixelateLayer layer : layers) {
            float step = Math.max(1, layer.resolution);
            float half = (layer.size == null ? step : layer.size) / 2;
            for (float y = layer.offsetY % step - step; y < height + step; y += step) {
                for (float x = layer.offsetX % step - step; x < width + step; x += step) {
                    int px = (int) Math.min(width - 1, Math.max(0, x));
                    int py = (int) Math.min(height - 1, Math.max(0, y));
                    paint.setColor(source.getPixel(px, py));
                    paint.setAlpha((int) (Color.alpha(paint.getColor()) * layer.alpha));
                    draw(canvas, layer.shape, x, y, half, paint);
                }
            }
        }
        return out;
    }

    private static void draw(Canvas canvas, PixelateLayer.Shape shape, float x, float y, float half, Paint paint) {
        switch (shape) {
            case Circle:
                canvas.drawCircle(x, y, half, paint);
                break;
            case Diamond:
                Path diamond = new Path();
                diamond.moveTo(x, y - half);
                diamond.lineTo(x + half, y);
                diamond.lineTo(x, y + half);
                diamond.lineTo(x - half, y);
                diamond.close();
                canvas.drawPath(diamond, paint);
                break;
            default:
                canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                break;
        }
    }
}
