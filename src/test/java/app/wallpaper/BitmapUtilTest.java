/*
 * Exercises BitmapUtil's sampling, file listing, decoding, cropping and rotation, BitmapScaler's
 * RGB_565 scaling, and CircleSprite's hit test and drawing. The folder test runs the whole path:
 * it writes a PNG, lists it with a filter, and decodes it sampled against a minimum side and a
 * pixel budget. It then crops the result to a square thumbnail.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only outWidth and outHeight are filled, as a bounds-only decode would leave them, so the
     * sample size is computed from the dimensions alone.
     */
    private static BitmapFactory.Options bounds(int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = w;
        options.outHeight = h;
        return options;
    }

    @Test
    public void sampleSizesRoundUpToPowersOfTwoThenMultiplesOfEight() {
        // raw 26 (the width bound) rounds to 32
        assertEquals(32, BitmapUtil.computeSampleSize(bounds(3000, 2000), 75, 10000));
        // the pixel budget wins over the width: raw ceil(sqrt(30)) = 6 rounds to 8
        assertEquals(8, BitmapUtil.computeSampleSize(bounds(300, 100), 100, 1000));
        // Negative limits apply no constraint, giving sample size 1.
        assertEquals(1, BitmapUtil.computeSampleSize(bounds(300, 100), -1, -1));
        // 400 / 200 = 2 is already a power of two and stays 2.
        assertEquals(2, BitmapUtil.computeSampleSize(bounds(400, 400), 200, -1));
    }

    @Test
    public void fileExtensions() {
        // The extension comes back lower-cased.
        assertEquals("jpg", BitmapUtil.getFileExtension("a.JPG"));
        // A name whose only dot is its first or last character, or that has no dot, has no
        // extension.
        assertNull(BitmapUtil.getFileExtension(".gif"));
        assertNull(BitmapUtil.getFileExtension("a."));
        assertNull(BitmapUtil.getFileExtension("noext"));
    }

    @Test
    public void aFolderImageIsDecodedSampledAndCroppedToAThumbnail() throws Exception {
        File png = folder.newFile("a.png");
        // The text file is excluded by the filter, leaving one image.
        folder.newFile("notes.txt");
        Bitmap big = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File[] images = BitmapUtil.listFiles(folder.getRoot(), false, f -> f.getName().endsWith(".png"));
        assertEquals(1, images.length);
        folder.newFolder("sub");
        folder.newFile("sub/b.png");
        // With recursion on, the empty png in the new subfolder is listed as well.
        assertEquals(2, BitmapUtil.listFiles(folder.getRoot(), true, f -> f.getName().endsWith(".png")).length);

        Bitmap decoded = BitmapUtil.decodeSampledBitmap(75, 10000, images[0].getAbsolutePath(), null);
        // sample size 8: raw max(min(10, 8), ceil(sqrt(48)) = 7) = 8
        assertEquals(100, decoded.getWidth());
        assertEquals(75, decoded.getHeight());
        // An empty file does not decode, and the method returns null instead of throwing.
        assertNull(BitmapUtil.decodeSampledBitmap(75, 10000, folder.newFile("broken.png").getAbsolutePath(), null));

        // The 100 by 75 decode is cropped to 75 by 75, and the centre keeps the source colour.
        Bitmap thumb = BitmapUtil.scaleAndCrop(null, decoded, 75, 75, false, false);
        assertEquals(75, thumb.getWidth());
        assertEquals(75, thumb.getHeight());
        assertEquals(Color.BLUE, thumb.getPixel(37, 37));
    }

    @Test
    public void aSmallerSourceIsCentredOnBlackWithoutScalingUp() {
        Bitmap small = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        small.eraseColor(Color.RED);
        // The 50 by 100 source is not enlarged but centred in the 75-wide output, so x 2 stays 0
        // while x 37 is red; the source is recycled afterwards.
        Bitmap out = BitmapUtil.scaleAndCrop(null, small, 75, 75, false, true);
        assertEquals(75, out.getWidth());
        assertEquals(0, out.getPixel(2, 37));
        assertEquals(Color.RED, out.getPixel(37, 37));
        assertTrue(small.isRecycled());
    }

    @Test
    public void rotationSwapsTheSidesAndRecyclesTheOriginal() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A zero angle returns the same bitmap untouched.
        assertSame(b, BitmapUtil.rotateBitmap(b, 0, null));
        // A 90-degree turn swaps 40 by 20 into 20 by 40 and recycles the input.
        Bitmap r = BitmapUtil.rotateBitmap(b, 90, null);
        assertEquals(20, r.getWidth());
        assertEquals(40, r.getHeight());
        assertTrue(b.isRecycled());
    }

    @Test
    public void scalingToRgb565() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        // The result is a mutable RGB_565 bitmap at the requested size, and pure green survives
        // the 565 conversion unchanged.
        Bitmap s = BitmapScaler.scaleToRgb565(b, 20, 10);
        assertEquals(Bitmap.Config.RGB_565, s.getConfig());
        assertEquals(20, s.getWidth());
        assertTrue(s.isMutable());
        assertEquals(Color.GREEN, s.getPixel(5, 5));
        // A null source gives null.
        assertNull(BitmapScaler.scaleToRgb565(null, 20, 10));
    }

    @Test
    public void aCircleSpriteIsTouchedWithinTwiceItsRadiusAndDrawsItself() {
        CircleSprite sprite = new CircleSprite(7, 10);
        sprite.setPosition(100, 100);
        // Touch hits fall in a square of half-width 20 around the position: (80, 120) sits on its
        // corner and counts, while one pixel further along either axis does not.
        assertTrue(sprite.containsPoint(80, 120));
        assertTrue(!sprite.containsPoint(79, 100));
        assertTrue(!sprite.containsPoint(100, 121));

        Bitmap canvasBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        sprite.setColor(Color.RED);
        sprite.draw(new Canvas(canvasBitmap));
        // The drawn shape is smaller than the touch area: its centre is painted, while 15 pixels
        // below the centre stays 0.
        assertEquals(Color.RED, canvasBitmap.getPixel(100, 100));
        assertEquals(0, canvasBitmap.getPixel(100, 115));
    }
}
