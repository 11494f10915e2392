/*
 * Scales a bitmap to the given size without filtering and returns it in RGB_565 format, copying it
 * when the scaled result uses another format; a null source returns null.
 */
package app.wallpaper;

import android.graphics.Bitmap;

public class BitmapScaler {

    public static Bitmap scaleToRgb565(Bitmap src, int dstWidth, int dstHeight) {

        Bitmap bitmap = null;
        if (src != null) {
            bitmap = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        }
        if (bitmap != null && !bitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
            // Convert to a mutable RGB_565 copy.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        }
            return bitmap;

    }
}
