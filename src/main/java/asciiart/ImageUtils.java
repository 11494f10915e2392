/*
 * Static helpers for bitmaps and colours: proportional downscaling, packing a float ColorValue
 * into an ARGB int, and converting a scale-independent size to pixels through the display metrics.
 */
package asciiart;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;

import color.ColorValue;

public class ImageUtils {

    public static Bitmap scaleBitmap(Bitmap srcBitmap, int newWidth) {
        if(newWidth<=1){
            return srcBitmap;
        }

        // Width is capped at the smaller side. For example, 400x300 with newWidth 500 gives width
        // 300, ratio 0.75 and height 225.
        if (newWidth > Math.min(srcBitmap.getHeight(),srcBitmap.getWidth())) {
            newWidth = (Math.min(srcBitmap.getHeight(),srcBitmap.getWidth()));
        }
        float ratio = (float) newWidth / srcBitmap.getWidth();
        int newHeight = (int) (ratio * srcBitmap.getHeight());
        return Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, true);
    }

    public static int toArgb(ColorValue myColor) {
        // Each channel is scaled by 255 and rounded half up, so 0.5 becomes 128.
        int alpha = (int) (myColor.alpha * 255.0f + 0.5f);
        int red = (int) (myColor.red * 255.0f + 0.5f);
        int green = (int) (myColor.green * 255.0f + 0.5f);
        int blue = (int) (myColor.blue * 255.0f + 0.5f);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    public static int dpToPx(float valueInSp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, valueInSp, context.getResources().getDisplayMetrics());
    }
}
