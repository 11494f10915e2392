package com.jeroenmols.legofy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stand-in for Legofy (the library is not served here): the picture rebuilt from square bricks,
 * amountOfBricks across, each in the colour of its middle with a round stud on top.
 */
public class Legofy {
    private int amountOfBricks = 20;

    private Legofy() {
    }

    /**
     * The context is ignored here; the library reads its brick picture through it.
     */
    public static Legofy with(Context context) {
        return new Legofy();
    }

    public Legofy amountOfBricks(int amountOfBricks) {
        this.amountOfBricks = Math.max(1, amountOfBricks);
        return this;
    }

    public Bitmap convert(Bitmap source) {
        float brick = (float) source.getWidth() / amountOfBricks;
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint edge = new Paint(Paint.ANTI_ALIAS_FLAG);
        edge.setStyle(Paint.Style.STROKE);
        edge.setStrokeWidth(Math.max(1, brick / 12));
        for (float top = 0; top < source.getHeight(); top += brick) {
            for (float left = 0; left < source.getWidth(); left += brick) {
                int colour = source.getPixel((int) Math.min(source.getWidth() - 1, left + brick / 2),
                        (int) Math.min(source.getHeight() - 1, top + brick / 2));
                fill.setColor(colour);
                canvas.drawRect(left, top, left + brick, top + brick, fill);
                edge.setColor(shade(colour, 0.6f));
                canvas.drawRect(left, top, left + brick, top + brick, edge);
                edge.setColor(shade(colour, 1.3f));
                canvas.drawCircle(left + brick / 2, top + brick / 2, brick / 3, edge);
            }
        }
        return out;
    }

    private static int shade(int colour, float factor) {
        return Color.rgb(Math.min(255, (int) (Color.red(colour) * factor)), Math.min(255, (int) (Color.green(colour) * factor)),
                Math.min(255, (int) (Color.blue(colour) * factor)));
    }
}
