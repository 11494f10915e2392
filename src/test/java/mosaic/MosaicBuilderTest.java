/*
 * MosaicBuilder runs on a 120x60 gradient whose red channel is x and green channel is y, so every
 * colour gives its pixel's position. The builder runs twice, and the listener must receive the
 * pixelated bitmap and the pixel size. The test waits for each run by idling the main looper until
 * the listener has filled its result slot.
 */
package mosaic;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class MosaicBuilderTest {

    @Test
    public void pixelatesIntoCellsOfTheCentreColourAndReportsBack() throws Exception {
        Bitmap source = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 60; y++)
                source.setPixel(x, y, 0xFF000000 | (x << 16) | (y << 8));
        Bitmap[] result = new Bitmap[1];
        int[] scale = new int[1];

        // One-element arrays let the listener lambda hand its results back to the test.
        MosaicBuilder builder = new MosaicBuilder(source).setPixelSize(6).setListener((bitmap, pixelSize) -> {
            result[0] = bitmap;
            scale[0] = pixelSize;
        });
        builder.execute();
        MainLooper.idleUntil(() -> result[0] != null);
        // the same builder renders again once the first render is done
        result[0] = null;
        builder.execute();
        MainLooper.idleUntil(() -> result[0] != null);
        assertEquals(6, scale[0]);
        // 6 columns of 20px: every pixel of a cell takes the colour of the cell's centre pixel
        assertEquals(source.getPixel(10, 10), result[0].getPixel(0, 0));
        assertEquals(source.getPixel(10, 10), result[0].getPixel(19, 19));
        // Pixel (39, 59) lies in column 1 (x 20..39) and row 2 (y 40..59), whose centre is (30,
        // 50).
        assertEquals(source.getPixel(30, 50), result[0].getPixel(39, 59));
        // the caller's bitmap is left as it was
        assertEquals(0xFF000000, source.getPixel(0, 0));
    }
}
