package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the sticker library's control icon (not served here): a picture drawn at a corner
 * of the selected sticker, with the event a touch on it runs.
 */
public class BitmapStickerIcon {
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTOM = 3;

    final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    int radius() {
        return Math.max(24, drawable.getIntrinsicWidth() / 2);
    }

    void draw(Canvas canvas, Sticker sticker) {
        PointF position = sticker.corner(gravity);
        int r = radius();
        drawable.setBounds((int) position.x - r, (int) position.y - r, (int) position.x + r, (int) position.y + r);
        drawable.draw(canvas);
    }

    /** Whether the point falls on this icon at its corner of the sticker. */
    boolean contains(float x, float y, Sticker sticker) {
        PointF position = sticker.corner(gravity);
        return Math.hypot(x - position.x, y - position.y) <= radius();
    }
}
