package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Stand-in for the sticker library's TextSticker (not served here): a block of text laid out in a
 * box a third of the screen wide.
 */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int width;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        width = Math.max(1, context.getResources().getDisplayMetrics().widthPixels / 3);
        paint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public TextSticker setText(String text) {
        this.text = text;
        layout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
        return this;
    }

    /** Shrinks the text until its longest word fits the box. */
    public TextSticker resizeText() {
        // Each step takes 1 px off the text size, and it stops at 8 px. The library's TextSticker
        // instead shrinks the text until its whole height fits its box.
        for (String word : text.split("\\s+")) {
            while (paint.getTextSize() > 8 && paint.measureText(word) > width) {
                paint.setTextSize(paint.getTextSize() - 1);
            }
        }
        layout = null;
        return this;
    }

    private StaticLayout layout() {
        if (layout == null) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
        }
        return layout;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        layout().draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return Math.max(1, layout().getHeight());
    }
}
