package app.wallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A circle drawn with a white anti-aliased paint. colorId is kept only as the id returned by
 * getId.
 */
public class CircleSprite {
    private int id;
    protected Paint paint;
    protected float centerX;
    protected float centerY;
    protected float radius;

    /**
     * Fixed at twice the constructor radius; setRadius does not change it.
     */
    private float touchRadius;

    public CircleSprite(int colorId, float cx, float cy, float r) {
        this.paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);

        id = colorId;
        centerX = cx;
        centerY = cy;
        radius = r;
        touchRadius = radius * 2;

    }

    public CircleSprite(int colorId, int r) {
        // The sprite starts at the origin until its position is set.
        this(colorId, 0, 0, r);
    }

    /**
     * The hit box is a square of side 4 * radius, with inclusive edges. For example, r = 10 at
     * (100, 100) accepts x and y from 80 to 120.
     */
    public boolean containsPoint(float tx, float ty) {
        // Checking a rectangle is fast and easy.
        // Since this is fairly close, we will just check a square instead against a circle.
        return ((tx < centerX - touchRadius || tx > centerX + touchRadius) ||
                (ty < centerY - touchRadius || ty > centerY + touchRadius)) == false;
    }

    public void draw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public int getId() {
        return id;
    }

    public void setPosition(double cx, double cy) {
        centerX = (float)cx;
        centerY = (float)cy;
    }
    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setRadius(float v) {
        radius = v;
    }
}
