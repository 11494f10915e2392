package app.wallpaper;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

/**
 * A target whose size is fixed at construction; the overridable hooks default to doing nothing.
 */
public abstract class SizedTarget<Z> implements Target<Z> {


    public SizedTarget() {
        // Integer.MIN_VALUE for both sides, which must pass the same check as explicit sizes.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public SizedTarget(int width, int height) {
        // Any pair rejected by Util.isValidDimensions throws IllegalArgumentException before the fields are set.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: " + width + " and height: " + height);
        }
        this.width = width;
        this.height = height;
    }

    private final int width;
    private final int height;

    /**
     * This method is ignored.
     */
    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        // Intentionally empty, this is an optional method for subclasses.
    }

    /**
     * This method is ignored.
     */
    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Intentionally empty, this is an optional method for subclasses.
    }

    /**
     * This method is ignored.
     */
    @Override
    public final void removeCallback(@NonNull SizeReadyCallback cb) {
        // Intentionally empty.
    }

    /**
     * Passes the constructor's width and height straight to cb.onSizeReady. Like removeCallback, this is final, so
     * subclasses cannot change it.
     */
    @Override
    public final void getSize(@NonNull SizeReadyCallback cb) {
        cb.onSizeReady(width, height);
    }

    /**
     * This method is ignored.
     */
    @Override
    public void onStart() {
        // Intentionally empty, this is an optional method for subclasses.
    }

    /**
     * This method is ignored.
     */
    @Override
    public void onStop() {
        // Intentionally empty, this is an optional method for subclasses.
    }

    /**
     * This method is ignored.
     */
    @Override
    public void onDestroy() {
        // Intentionally empty, this is an optional method for subclasses.
    }

    private Request request;

    @Nullable
    @Override
    public final Request getRequest() {
        return request;
    }

    /**
     * Stores the value that getRequest returns; null is accepted.
     */
    @Override
    public final void setRequest(@Nullable Request request) {
        this.request = request;
    }
}
