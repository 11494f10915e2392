/*
 * Callback that receives a finished mosaic bitmap and the scale it was drawn with.
 */
package mosaic;

import android.graphics.Bitmap;

public interface OnRenderListener {

    void onRendered(Bitmap bitmap, int pixelSize);

}
