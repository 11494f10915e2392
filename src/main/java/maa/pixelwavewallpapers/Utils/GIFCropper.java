/*
 * The crop box is built only once the movie is set and the view's fitting has been posted. Until
 * then getCropRect is empty and touches go to GifMovieView. Drawing applies the view's offsetX,
 * offsetY and scale to the canvas, and touches are mapped the opposite way, so CropBox never deals
 * with view pixels. Each change the box accepts is reported to the CropBoxChangeListener.
 */
package maa.pixelwavewallpapers.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows the GIF with a crop box over it. The box works in the GIF's own pixels, so its edges are
 * the frame coordinates to crop; touches are mapped from the view into the GIF before the box
 * sees them.
 */
public class GIFCropper extends GifMovieView {

    public interface CropBoxChangeListener {
        void onCropBoxChanged(CropBox box);
    }

    private int boxType;
    private CropBox cropBox;
    private CropBoxChangeListener cropBoxChangeListener;

    public GIFCropper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read when the box is built in setMovie's posted step, so it must be set before then to take
     * effect.
     */
    public void setBoxType(int boxType) {
        this.boxType = boxType;
    }

    public void loadGif(Activity activity, String path, MovieListener listener) {
        // Stored before loading, so the listener is in place for the frames that follow.
        this.listener = listener;
        loadMovie(activity, path);
    }

    public void setOnCropBoxChangedListener(CropBoxChangeListener listener) {
        cropBoxChangeListener = listener;
        // A listener set after the box exists is told its current state straight away; the
        // listener must not be null here.
        if (cropBox != null) listener.onCropBoxChanged(cropBox);
    }

    /** The crop box in GIF pixels, empty before the GIF is shown. */
    public Rect getCropRect() {
        // Before the box exists, the result is an empty 0, 0, 0, 0 rectangle.
        if (cropBox == null) return new Rect();
        return new Rect(cropBox.getLeft(), cropBox.getTop(), cropBox.getRight(), cropBox.getBottom());
    }

    @Override
    public void setMovie(Movie movie, String path) {
        super.setMovie(movie, path);
        // runs after the fitting that setMovie posts, as it is posted later
        post(() -> {
            // A null movie leaves the cropper without a box.
            if (movie == null) return;
            // Bounds are in GIF pixels, taken from the movie's own size.
            Rect bounds = new Rect(0, 0, movie.width(), movie.height());
            // The box starts with a radius of a quarter of the shorter side, so a 400 by 300 GIF
            // gets radius 75, a 150 px square. The stroke is 2 view pixels divided by scale, so it
            // looks about 2 px on screen; at scale 0.5 it is 4 GIF pixels. The 0.01 floor keeps
            // the division finite, and the result is never under 1.
            cropBox = new CropBox.CropBoxBuilder()
                    .setShapeType(boxType)
                    .setBounds(bounds)
                    .setRadius(Math.min(bounds.width(), bounds.height()) / 4f)
                    .setStrokeColor(Color.WHITE)
                    .setStrokeWidth(Math.max(1, Math.round(2 / Math.max(scale, 0.01f))))
                    .build(getContext());
            // setBounds runs updateGeometry in the crop boxes shown here, fitting the box before
            // its first draw.
            cropBox.setBounds(bounds);
            if (cropBoxChangeListener != null) cropBoxChangeListener.onCropBoxChanged(cropBox);
            invalidate();
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropBox == null) return;
        canvas.save();
        // Maps GIF pixels to view pixels: a point at x lands at offsetX + x * scale.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        cropBox.draw(canvas);
        canvas.restore();
        // Called once per draw, after the box is on screen.
        if (listener != null) listener.onMovieFrame();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a box, or before a positive scale is known, touches keep the normal view
        // handling.
        if (cropBox == null || scale <= 0) return super.onTouchEvent(event);
        // A copy is changed so the original event still reaches super unchanged; the copy is
        // recycled right after use.
        MotionEvent inGif = MotionEvent.obtain(event);
        // The inverse of the draw transform. With offsetX 20 and scale 2, a touch at x 120 reaches
        // the box as 50.
        inGif.setLocation((event.getX() - offsetX) / scale, (event.getY() - offsetY) / scale);
        boolean handled = cropBox.onTouch(inGif);
        inGif.recycle();
        if (handled && cropBoxChangeListener != null) cropBoxChangeListener.onCropBoxChanged(cropBox);
        // Redraws after every touch, handled or not.
        invalidate();
        return handled || super.onTouchEvent(event);
    }
}
