/*
 * Tests the ASCII-art helpers, each in its own test with no shared state. The helpers cover the
 * brightness-to-character lookup, the luminance of one grid cell, packing float colours into ARGB
 * ints, bitmap scaling, and sp-to-pixel conversion.
 */
package asciiart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import color.ColorGrid;
import color.ColorValue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsciiArtTest {

    @Test
    public void brightnessPicksTheHeaviestCharacterAtOrBelowIt() {
        AsciiConverter converter = new AsciiConverter();
        // With the default table, full brightness maps to a space and 0.05 maps to "@", so darker
        // values pick denser characters.
        assertEquals(" ", converter.charForBrightness(1f));
        assertEquals(",", converter.charForBrightness(0.91f));
        assertEquals("@", converter.charForBrightness(0.05f));
        // nothing matches: falls back to the heaviest character
        assertEquals(" ", converter.charForBrightness(-1f));
        assertEquals(" ", converter.charForBrightness(Float.NaN));

        Map<String, Float> two = new HashMap<>();
        two.put("#", 0f);
        two.put("o", 0.5f);
        // The two-entry table shows the rule: 0.7 is at or above the "o" threshold of 0.5 and
        // picks "o", while 0.2 only reaches the "#" threshold of 0 and picks "#".
        AsciiConverter custom = new AsciiConverter(two);
        assertEquals("o", custom.charForBrightness(0.7f));
        assertEquals("#", custom.charForBrightness(0.2f));
    }

    @Test
    public void luminanceOfAGridCell() {
        ColorGrid grid = new ColorGrid(2, 1, 8);
        // Only cells[1][0] is filled. Its pure-green luminance is 0.7152 and the inverted form is
        // 1 − 0.7152 = 0.2848, while the untouched cells[0][0] stays null.
        grid.setCell(0f, 1f, 0f, 1f, 1, 0);
        ColorValue green = grid.cells[1][0];
        assertEquals(0.7152f, AsciiConverter.luminance(green, false), 1e-4);
        assertEquals(0.2848f, AsciiConverter.luminance(green, true), 1e-4);
        assertEquals(null, grid.cells[0][0]);
    }

    @Test
    public void colourValuesPackRoundedIntoArgb() {
        ColorValue c = new ColorValue();
        c.alpha = 1f;
        c.red = 0.5f;
        c.green = 0f;
        c.blue = 1f;
        // Each channel is scaled by 255 and rounded: alpha 1 gives FF, red 0.5 gives 127.5, which
        // rounds to 128 (0x80), green 0 gives 00 and blue 1 gives FF.
        assertEquals(0xFF8000FF, ImageUtils.toArgb(c));
    }

    @Test
    public void scalingKeepsTheRatioAndCapsAtTheShorterSide() {
        Bitmap src = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        // 600 exceeds the 400 px short side, so the target is capped at 400 and the 2:1 ratio
        // gives 400x200. A target of 100 gives 100x50, and a target of 1 returns the same bitmap
        // object.
        Bitmap capped = ImageUtils.scaleBitmap(src, 600);
        assertEquals(400, capped.getWidth());
        assertEquals(200, capped.getHeight());
        Bitmap half = ImageUtils.scaleBitmap(src, 100);
        assertEquals(100, half.getWidth());
        assertEquals(50, half.getHeight());
        assertSame(src, ImageUtils.scaleBitmap(src, 1));
    }

    @Test
    public void spUnitsFollowTheDisplayDensity() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        // The expected value is cast to int, so any fraction left by scaledDensity is dropped.
        assertEquals((int) (10 * density), ImageUtils.dpToPx(10, context));
    }
}
