package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sticker library's StickerView (not served here): a frame whose children are the
 * background, with stickers drawn on top. A touch selects the top sticker under it and drags it;
 * the icons at the selected sticker's corners delete, flip or zoom it. save writes the background
 * with its stickers, without the icons, as a JPEG.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Matrix downMatrix = new Matrix();
    private final int touchSlop;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;
    private float downX, downY;
    private boolean moved;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Adds the sticker in the middle, shrunk to half the view's width if it is wider. */
    public StickerView addSticker(Sticker sticker) {
        float scale = getWidth() > 0 ? Math.min(1f, getWidth() / 2f / sticker.getWidth()) : 1f;
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        handlingSticker = sticker;
        invalidate();
        if (listener != null) listener.onStickerAdded(sticker);
        return this;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public StickerView setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    /** Keeps a dragged sticker's centre inside the view. */
    public StickerView setConstrained(boolean constrained) {
        this.constrained = constrained;
        return this;
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    public void save(File file) {
        Sticker selected = handlingSticker;
        handlingSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handlingSticker = selected;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) sticker.draw(canvas);
        if (handlingSticker != null && !locked) {
            for (BitmapStickerIcon icon : icons) icon.draw(canvas, handlingSticker);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Whenever the view is unlocked, this stub takes every touch from its children, and
        // onTouchEvent then always returns true. The library's StickerView takes a touch only when
        // the down lands on an icon or a sticker, and lets other touches through.
        return !locked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                currentIcon = null;
                if (handlingSticker != null) {
                    for (BitmapStickerIcon icon : icons) {
                        if (icon.contains(downX, downY, handlingSticker)) currentIcon = icon;
                    }
                }
                if (currentIcon == null) {
                    handlingSticker = null;
                    for (int i = stickers.size() - 1; i >= 0 && handlingSticker == null; i--) {
                        if (stickers.get(i).contains(downX, downY)) handlingSticker = stickers.get(i);
                    }
                }
                if (handlingSticker != null) downMatrix.set(handlingSticker.matrix);
                if (currentIcon != null && currentIcon.iconEvent != null) currentIcon.iconEvent.onActionDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                if (currentIcon != null && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                } else if (handlingSticker != null) {
                    handlingSticker.matrix.set(downMatrix);
                    handlingSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    if (constrained) keepInside(handlingSticker);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                } else if (handlingSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(handlingSticker);
                    } else {
                        listener.onStickerClicked(handlingSticker);
                        if (event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                            listener.onStickerDoubleTapped(handlingSticker);
                        }
                        lastClickTime = event.getEventTime();
                    }
                }
                currentIcon = null;
                break;
            // Second-finger events land here and change nothing, so this stub has no two-finger
            // gesture. The library's StickerView zooms and rotates the selected sticker with two
            // fingers.
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void keepInside(Sticker sticker) {
        PointF centre = sticker.centre();
        float dx = Math.max(0, -centre.x) - Math.max(0, centre.x - getWidth());
        float dy = Math.max(0, -centre.y) - Math.max(0, centre.y - getHeight());
        sticker.matrix.postTranslate(dx, dy);
    }

    void removeCurrentSticker() {
        if (handlingSticker == null) return;
        Sticker removed = handlingSticker;
        stickers.remove(removed);
        handlingSticker = null;
        if (listener != null) listener.onStickerDeleted(removed);
    }

    void flipCurrentSticker() {
        if (handlingSticker == null) return;
        handlingSticker.matrix.preScale(-1, 1, handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f);
        if (listener != null) listener.onStickerFlipped(handlingSticker);
    }

    /** Scales the sticker about its centre by how far the touch has moved from it since the touch began. */
    void zoomCurrentSticker(MotionEvent event) {
        // This only scales. The library's zoom icon also rotates the sticker with the drag.
        if (handlingSticker == null) return;
        handlingSticker.matrix.set(downMatrix);
        PointF centre = handlingSticker.centre();
        double from = Math.hypot(downX - centre.x, downY - centre.y);
        if (from < 1) return;
        float scale = (float) (Math.hypot(event.getX() - centre.x, event.getY() - centre.y) / from);
        handlingSticker.matrix.postScale(scale, scale, centre.x, centre.y);
    }

    void zoomFinished() {
        if (handlingSticker != null && listener != null) listener.onStickerZoomFinished(handlingSticker);
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
