/*
 * CropBox is driven with synthetic down, move and up touches inside 64x48 bounds, and its edges
 * are read after each drag. Shape type 1 moves clamped to its bounds and resizes from a corner
 * down to a 16 px minimum. Shape type 0 grows about its centre and stays square, no larger than
 * the shorter side of its bounds.
 */
package maa.pixelwavewallpapers.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropBoxTest {

    private static CropBox box(int shape) {
        CropBox box = new CropBox.CropBoxBuilder().setShapeType(shape).setBounds(new Rect(0, 0, 64, 48))
                .setRadius(12).setStrokeColor(Color.WHITE).setStrokeWidth(1).build(RuntimeEnvironment.getApplication());
        // The bounds are set again after build, the same rectangle the builder was given.
        box.setBounds(new Rect(0, 0, 64, 48));
        return box;
    }

    private static void drag(CropBox box, float fromX, float fromY, float toX, float toY) {
        // The down event must be taken, or the move and up that follow would not drag anything.
        assertTrue(box.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0)));
        box.onTouch(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        box.onTouch(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Rect edges(CropBox box) {
        return new Rect(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
    }

    @Test
    public void theFreeBoxMovesWithinItsBoundsAndEachCornerResizesItsOwnSides() {
        CropBox box = box(1);
        // The box starts 24 px square and centred: (64 - 24) / 2 = 20 and (48 - 24) / 2 = 12.
        assertEquals(new Rect(20, 12, 44, 36), edges(box));
        drag(box, 32, 24, 70, 24);
        // Moving 38 px right would put the box at 58..82, so it is clamped until its right edge
        // sits on the bound at 64.
        assertEquals(new Rect(40, 12, 64, 36), edges(box));
        // the left-bottom corner: left and bottom follow, the other sides stay
        drag(box, 40, 36, 30, 46);
        assertEquals(new Rect(30, 12, 64, 46), edges(box));
        // a corner cannot pass the opposite side by less than the minimum size (16 px)
        drag(box, 30, 12, 63, 40);
        // The left-top corner aims for (63, 40), but left stops at 64 - 16 = 48 and top stops at
        // 46 - 16 = 30.
        assertEquals(new Rect(48, 30, 64, 46), edges(box));
        // a touch outside the box and its corners is not taken
        assertTrue(!box.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void theDefaultBoxStaysSquareAboutItsCentre() {
        CropBox box = box(0);
        drag(box, 44, 36, 50, 40);
        // The centre stays at (32, 24) and the half side grows to 50 - 32 = 18, giving 14..50 by
        // 6..42.
        assertEquals(new Rect(14, 6, 50, 42), edges(box));
        // no larger than the shorter side of its bounds
        drag(box, 50, 42, 80, 80);
        // The side is capped at 48, the height of the bounds, so it spans 32 ± 24 = 8..56 and 24 ±
        // 24 = 0..48.
        assertEquals(new Rect(8, 0, 56, 48), edges(box));
    }
}
