/*
 * Static entry points for thumbnail crops; scaleAndCrop forwards to BitmapUtil with a null first
 * argument and fixed flags.
 */
package app.wallpaper;

import android.graphics.Bitmap;

/**
 * Folder thumbnails: a centre crop to the given size. There is no native scaler in this build,
 * so init has nothing to load and the crop is BitmapUtil's.
 */
class NativeBitmapScaler {

    static void init() {
    }

    static Bitmap scaleAndCrop(Bitmap source, int width, int height) {
        return BitmapUtil.scaleAndCrop(null, source, width, height, false, true);
    }
}
