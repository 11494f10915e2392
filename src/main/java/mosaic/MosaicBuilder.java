/*
 * Configures and launches pixelation of a bitmap. The builder keeps a mutable ARGB_8888 copy of
 * the source. execute hands that copy, the pixelSize value and the region to a MosaicRenderer
 * thread and registers the builder as its callback. onRendered then forwards the drawn bitmap to
 * the ImageView target when autoUpdate is on, and to the caller's listener.
 */
package mosaic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class MosaicBuilder implements OnRenderListener{

    /**
     * Passed to MosaicRenderer.setScale, where it is the number of cells across the width being
     * pixelated, not a size in pixels.
     */
    private int pixelSize = 12;
    private OnRenderListener listener;
    private ImageView target;
    private Bitmap sourceBitmap;
    private int regionY;
    private int regionHeight = -1;
    private int regionWidth;
    private int regionX;
    private boolean autoUpdate = true;
    private MosaicRenderer bitmapOwner = new MosaicRenderer();

    public MosaicBuilder(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    @Override
    public void onRendered(Bitmap bitmap, int scale) {
        if (autoUpdate && target != null)
            target.setImageBitmap(bitmap);
        if (listener != null)
            listener.onRendered(bitmap, scale);
    }

    public void execute() {
        // A renderer that has been started is replaced, so a new execute call does not wait for
        // one still drawing, and a finished one (a thread runs only once) is not started again.
        if (bitmapOwner == null || bitmapOwner.getState() != Thread.State.NEW)
            bitmapOwner = new MosaicRenderer();
        bitmapOwner.setBitmap(sourceBitmap);
        bitmapOwner.setScale(pixelSize);
        // With the default regionX and regionY of 0 this call still runs, passing (0, 0, 0, -1).
        // The renderer uses a region only when both offsets are above 0, so the whole bitmap is
        // pixelated.
        if (regionX != -1 && regionY != -1)
            bitmapOwner.setRegion(regionX, regionY, regionWidth, regionHeight);
        bitmapOwner.setListener(this);
        bitmapOwner.start();
    }

    public MosaicBuilder setBitmap(Bitmap bitmap){
        // A mutable copy, so the renderer's Canvas can draw into it. Each execute draws over this
        // same copy.
        sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        return this;
    }

    public MosaicBuilder setPixelSize(int pixelSize) {
        this.pixelSize = pixelSize;
        return this;
    }

    public MosaicBuilder setListener(OnRenderListener listener) {
        this.listener = listener;
        return this;
    }

}
