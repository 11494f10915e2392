/*
 * Keeps its state as a radius and a centre and rebuilds box from them in updateGeometry, which
 * every draw, move and setBounds runs. Changes made elsewhere are therefore clamped to the bounds
 * before they show. Touch handling picks touchMode and handleIndex on the down event and applies
 * them until the gesture ends. Subclasses read box, and getLeft to getBottom report its edges.
 */
package maa.pixelwavewallpapers.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A square crop box of half-side radius about its centre. Dragging inside moves it, dragging a
 * corner resizes it; it stays inside its bounds and never gets smaller than the minimum size.
 * Outside the box the picture is dimmed.
 */
public class DefaultCropBox extends CropBox {
    /**
     * Held in the same coordinates as bounds; updateGeometry overwrites it from the centre and
     * radius.
     */
    protected final RectF box = new RectF();

    public DefaultCropBox(Context context) {
        super(context);
    }

    @Override
    protected void updateGeometry() {
        // A radius that was never set (0 or less) starts at halfDefaultSize.
        if (radius <= 0) radius = halfDefaultSize;
        // The radius stays between minSize / 2 and half the shorter side of the bounds. The bounds
        // limit is applied last, so it wins when both limits cannot hold. With bounds of 200 by
        // 100, a radius of 80 becomes 50.
        radius = Math.min(Math.max(radius, minSize / 2f), Math.min(bounds.width(), bounds.height()) / 2f);
        // The centre is then clamped so the square stays inside the bounds. Continuing the
        // example, centerX 10 becomes 50 and centerY 90 becomes 50.
        centerX = Math.min(Math.max(centerX, bounds.left + radius), bounds.right - radius);
        centerY = Math.min(Math.max(centerY, bounds.top + radius), bounds.bottom - radius);
        box.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /** The corner under (x, y) follows it: the box grows or shrinks about its centre. */
    protected void resize(float x, float y) {
        // Taking the larger distance keeps the box square. A centre of (100, 100) and a touch at
        // (130, 160) give radius 60, which updateGeometry then clamps.
        radius = Math.max(Math.abs(x - centerX), Math.abs(y - centerY));
    }

    @Override
    public void draw(Canvas c) {
        // Geometry is settled first, so the dim area and the border match the clamped box.
        updateGeometry();
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas.drawRect(0, 0, bounds.width(), bounds.height(), shadowPaint);
        // The bitmap covers only the bounds, so the box is shifted into the bitmap's coordinates
        // before clearPaint is applied to it.
        RectF inBitmap = new RectF(box);
        inBitmap.offset(-bounds.left, -bounds.top);
        canvas.drawRect(inBitmap, clearPaint);
        c.drawBitmap(bitmap, bounds.left, bounds.top, bitmapPaint);
        // The border is drawn in canvas coordinates, straight onto c.
        c.drawRect(box, borderPaint);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the inside, so a touch near a corner resizes even when
                // it is inside the box.
                int corner = cornerAt(x, y);
                if (corner >= 0) {
                    touchMode = DragMode.resize;
                    setHandleIndex(corner);
                } else {
                    touchMode = box.contains(x, y) ? DragMode.move : DragMode.none;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DragMode.move) {
                    // Moves by the step from the previous point, which posX and posY hold.
                    offsetCenter(posX - x, posY - y);
                } else if (touchMode == DragMode.resize) {
                    resize(x, y);
                }
                // Clamping after each step keeps a dragged or resized box inside the bounds.
                updateGeometry();
                break;
            default:
                // Up, cancel and any other action end the gesture.
                touchMode = DragMode.none;
                break;
        }
        // Recorded for every event, so the first move's step is measured from the down point.
        posX = x;
        posY = y;
        // True only while a move or resize is under way, which tells the caller whether the touch
        // was used.
        return touchMode != DragMode.none;
    }

    /** 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom, or -1 when no corner is near. */
    private int cornerAt(float x, float y) {
        // Touch reach around a corner. With minSize 40 and stroke width 2, it is 20 px each way.
        float reach = Math.max(minSize / 2f, strokeWidth * 4);
        float[][] corners = {{box.left, box.top}, {box.right, box.top}, {box.right, box.bottom}, {box.left, box.bottom}};
        // Corners are tried in order, so when a small box puts two of them within reach, the lower
        // index wins.
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= reach && Math.abs(y - corners[i][1]) <= reach) return i;
        }
        return -1;
    }

    @Override
    public int getLeft() {
        // Edges are rounded to whole pixels for callers that need integer coordinates.
        return Math.round(box.left);
    }

    @Override
    public int getTop() {
        return Math.round(box.top);
    }

    @Override
    public int getRight() {
        return Math.round(box.right);
    }

    @Override
    public int getBottom() {
        return Math.round(box.bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        // Refitting at once keeps the box inside bounds that shrink or move.
        this.bounds = bounds;
        updateGeometry();
    }
}
