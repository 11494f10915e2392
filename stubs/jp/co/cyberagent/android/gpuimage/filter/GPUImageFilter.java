/*
 * Filters bitmaps on the CPU; GPUImage uses OpenGL shaders.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage's base filter (the library's OpenGL part cannot run here): it leaves the
 * picture as it is; subclasses compute their effect on the pixels.
 */
public class GPUImageFilter {

    /** The filtered copy of source. */
    public Bitmap render(Bitmap source) {
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

    static float luminance(int colour) {
        return (0.299f * Color.red(colour) + 0.587f * Color.green(colour) + 0.114f * Color.blue(colour)) / 255f;
    }
}
