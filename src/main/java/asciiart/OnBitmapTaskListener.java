/*
 * Callback for the finished bitmap, invoked on the thread that started the conversion.
 */
package asciiart;

import android.graphics.Bitmap;

/**
 * Receives the picture AsciiImageConverter drew.
 */
public interface OnBitmapTaskListener {
    void onTaskCompleted(Bitmap bitmap);
}
