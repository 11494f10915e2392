/*
 * A text span that draws and measures its text in a given Typeface instead of the family name
 * passed to the parent span. Drawing and measuring both use one helper, so measured widths match
 * the drawn glyphs.
 */
package maa.pixelwavewallpapers.Utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the old paint typeface had but the new one lacks are faked: old BOLD|ITALIC
        // (3) with a BOLD (1) typeface gives 3 & ~1 = 2, so only italic is faked.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds,typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint,typeface);
    }

}
