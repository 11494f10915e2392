package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Stand-in for the sticker library's Sticker (not served here): something drawn through its own
 * matrix, which moving, zooming and flipping change.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /** Whether the point, in the view's coordinates, falls on the sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }

    /** The corner (0 left-top, 1 right-top, 2 left-bottom, 3 right-bottom) in view coordinates. */
    PointF corner(int gravity) {
        float[] point = {gravity % 2 == 0 ? 0 : getWidth(), gravity < 2 ? 0 : getHeight()};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    PointF centre() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }
}
