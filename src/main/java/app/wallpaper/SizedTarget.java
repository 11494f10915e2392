package app.wallpaper;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A target whose size is fixed at construction; the overridable hooks default to doing nothing.
 */
public abstract class SizedTarget<Z> implements j2.h_2<Z> {


    public SizedTarget() {
        // Integer.MIN_VALUE for both sides, which must pass the same check as explicit sizes.
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public SizedTarget(int width, int height) {
        // Any pair rejected by m2.l_2.u throws IllegalArgumentException before the fields are set.
        if (!m2.l_2.u(width, height)) {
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
    public void e(@Nullable Drawable placeholder) {
        // Intentionally empty, this is an optional method for subclasses.
    }

    /**
     * This method is ignored.
     */
    @Override
    public void h(@Nullable Drawable placeholder) {
        // Intentionally empty, this is an optional method for subclasses.
    }

    /**
     * This method is ignored.
     */
    @Override
    public final void f(@NonNull j2.g_2 cb) {
        // Intentionally empty.
    }

    /**
     * Passes the constructor's width and height straight to cb.e. Like f, this is final, so
     * subclasses cannot change it.
     */
    @Override
    public final void c(@NonNull j2.g_2 cb) {
        cb.e(width, height);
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

    private i2.e_2 request;

    @Nullable
    @Override
    public final i2.e_2 i() {
        return request;
    }

    /**
     * Stores the value that i returns; null is accepted.
     */
    @Override
    public final void a(@Nullable i2.e_2 request) {
        this.request = request;
    }
}
