/*
 * Keeps the crop box as a free RectF instead of a square built from a radius. The first layout
 * comes from DefaultCropBox. After that, moves only shift the rectangle back inside the bounds,
 * and corner drags each set one horizontal and one vertical edge.
 */
package maa.pixelwavewallpapers.Utils;

import android.content.Context;

/**
 * A free rectangle: it starts as the default square, and each corner can then be dragged on its
 * own, so the sides change independently.
 */
public class AlternateCropBox extends DefaultCropBox {

    public AlternateCropBox(Context context) {
        super(context);
    }

    @Override
    protected void updateGeometry() {
        // An empty box (all zeros before the first layout) gets the default square.
        if (box.isEmpty()) {
            super.updateGeometry();
            return;
        }
        box.offset(centerX - box.centerX(), centerY - box.centerY());
        // Pushes the box back inside the bounds. With bounds 0 to 100 and a box from 90 to 130,
        // the left term is 0 and the right term is 30, so the box shifts by -30 to span 60 to 100.
        box.offset(Math.max(0, bounds.left - box.left) - Math.max(0, box.right - bounds.right),
                Math.max(0, bounds.top - box.top) - Math.max(0, box.bottom - bounds.bottom));
        centerX = box.centerX();
        centerY = box.centerY();
    }

    @Override
    protected void resize(float x, float y) {
        // Handles 0 and 3 are the left corners and handles 0 and 1 the top ones, as numbered by
        // cornerAt. Each edge is clamped to the bounds and kept minSize away from the opposite
        // edge.
        if (handleIndex == 0 || handleIndex == 3) {
            box.left = Math.min(Math.max(x, bounds.left), box.right - minSize);
        } else {
            box.right = Math.max(Math.min(x, bounds.right), box.left + minSize);
        }
        if (handleIndex < 2) {
            box.top = Math.min(Math.max(y, bounds.top), box.bottom - minSize);
        } else {
            box.bottom = Math.max(Math.min(y, bounds.bottom), box.top + minSize);
        }
        centerX = box.centerX();
        centerY = box.centerY();
    }
}
