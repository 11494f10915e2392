/*
 * CustomTypefaceSpan is applied to fresh TextPaints through both updateDrawState and
 * updateMeasureState. The span must always set its own typeface, and fake only the styles the
 * paint's previous typeface asked for and the new one lacks. Bold is faked with fake-bold text and
 * italic with a -0.25 text skew.
 */
package maa.pixelwavewallpapers.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTypefaceSpanTest {

    @Test
    public void drawsInTheGivenFontAndFakesTheStylesItLacks() {
        Typeface arcade = Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(), "ARCADECLASSIC.TTF");
        // The empty first argument does not affect the checks below.
        CustomTypefaceSpan span = new CustomTypefaceSpan("", arcade);

        TextPaint plain = new TextPaint();
        // A paint with no typeface asks for no style, so nothing may be faked.
        span.updateDrawState(plain);
        assertSame(arcade, plain.getTypeface());
        assertFalse(plain.isFakeBoldText());
        assertEquals(0f, plain.getTextSkewX(), 0f);

        TextPaint boldItalic = new TextPaint();
        boldItalic.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
        // The measure path must apply the same typeface and style handling as the draw path.
        span.updateMeasureState(boldItalic);
        // the arcade copy is bold itself: only the italic is faked
        assertSame(arcade, boldItalic.getTypeface());
        assertFalse(boldItalic.isFakeBoldText());
        assertEquals(-0.25f, boldItalic.getTextSkewX(), 0f);

        TextPaint bold = new TextPaint();
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        // Typeface.DEFAULT is not bold, so the bold the paint asked for must be faked, with no
        // skew.
        new CustomTypefaceSpan("", Typeface.DEFAULT).updateDrawState(bold);
        assertTrue(bold.isFakeBoldText());
        assertEquals(0f, bold.getTextSkewX(), 0f);
    }
}
