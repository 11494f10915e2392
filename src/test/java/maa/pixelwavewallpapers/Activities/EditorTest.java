/*
 * Exercises the picture editor end to end. A gradient picture is picked through the editor's own
 * chooser and each filter is applied through its button or slider. The shown bitmap is then
 * checked pixel by pixel against that filter's palette or block pattern. Most filters finish after
 * the click returns, so tap and the idleUntil calls wait for the PhotoView to show a different
 * bitmap before checking. The last two tests drive the done dialog's save, set-as and share
 * actions, and check that a save into a blocked folder is reported.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.function.IntPredicate;

import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.MainLooper;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /** Opens the editor and picks a 64x48 colour gradient through its picker. */
    private static Editor_Page withPicture() throws Exception {
        // Storage is granted and mounted so that saving can write to the public Pictures folder.
        Screens.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap gradient = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++)
            for (int y = 0; y < 48; y++) gradient.setPixel(x, y, Color.rgb(x * 4, y * 5, 255 - x * 2));
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // PNG is lossless, so the editor reads back exactly these colours.
            gradient.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Editor_Page editor = Robolectric.buildActivity(Editor_Page.class).setup().get();
        editor.findViewById(R.id.pick).performClick();
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The result returns the written file as the picked picture, the same way a picker app
        // would answer the chooser.
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return editor;
    }

    private static Bitmap shown(Editor_Page editor) {
        return ((BitmapDrawable) ((PhotoView) editor.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    /**
     * Stops at the first pixel that fails; a bitmap with no pixels passes.
     */
    private static boolean every(Bitmap bitmap, IntPredicate pixel) {
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) if (!pixel.test(bitmap.getPixel(x, y))) return false;
        return true;
    }

    private static boolean blackOrWhite(int pixel) {
        return pixel == Color.BLACK || pixel == Color.WHITE;
    }

    private static void tap(Editor_Page editor, int id) throws Exception {
        Bitmap before = shown(editor);
        editor.findViewById(id).performClick();
        // The wait ends only when a different Bitmap object is shown, so a filter that changed the
        // current bitmap in place would not be detected.
        MainLooper.idleUntil(() -> shown(editor) != before);
    }

    @Test
    public void aPickedPictureIsShownWithTheFilters() throws Exception {
        Editor_Page editor = withPicture();
        assertEquals(64, shown(editor).getWidth());
        assertEquals(Color.rgb(40, 50, 235), shown(editor).getPixel(10, 10));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filters).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.pick).getVisibility());
    }

    @Test
    public void theSlidersPixelateBuildBricksAndDither() throws Exception {
        // A pixelate progress of 4 gives 16 px cells: (0, 0) and (15, 15) share a colour, while
        // (16, 0) starts the next cell.
        Editor_Page editor = withPicture();
        ((SeekBar) editor.findViewById(R.id.pixelito)).setProgress(4);
        // four cells across: each 16 px cell takes one colour
        MainLooper.idleUntil(() -> shown(editor).getPixel(0, 0) == shown(editor).getPixel(15, 15) && shown(editor).getPixel(0, 0) != shown(editor).getPixel(16, 0));

        editor.findViewById(R.id.lego).performClick();
        ((SeekBar) editor.findViewById(R.id.seekbarlego)).setProgress(8);
        // The bricks are read straight after setProgress with no idling, so they are already
        // drawn. (2, 2) and (5, 5) share a brick, while (10, 2) lies in another.
        Bitmap bricks = shown(editor);
        assertEquals(bricks.getPixel(2, 2), bricks.getPixel(5, 5));
        assertNotEquals(bricks.getPixel(2, 2), bricks.getPixel(10, 2));

        SeekBar dither = editor.findViewById(R.id.seekbardither);
        editor.findViewById(R.id.dither).performClick();
        // the bar starts at 200: the picture is dithered at 200 px wide at once
        MainLooper.idleUntil(() -> shown(editor).getWidth() == 200);
        dither.setProgress(32);
        // setProgress alone does not call onStopTrackingTouch, and the dither is started from that
        // callback, so the callback is fired by hand.
        shadowOf(dither).getOnSeekBarChangeListener().onStopTrackingTouch(dither);
        MainLooper.idleUntil(() -> shown(editor).getWidth() == 32);
        // At 32 px wide the result holds only four grey levels: black, 85, 170 and white.
        Set<Integer> greys = Set.of(Color.BLACK, Color.rgb(85, 85, 85), Color.rgb(170, 170, 170), Color.WHITE);
        assertTrue(every(shown(editor), greys::contains));
        // at 0 the picture stays as it was
        dither.setProgress(0);
        shadowOf(dither).getOnSeekBarChangeListener().onStopTrackingTouch(dither);
        // The working dialog is captured before idling, so the wait ends when this particular
        // run's dialog closes.
        Dialog working = ShadowDialog.getLatestDialog();
        MainLooper.idleUntil(() -> !working.isShowing());
        assertEquals(32, shown(editor).getWidth());
    }

    @Test
    public void theColourFiltersKeepToTheirPalettesAndTheZoom() throws Exception {
        Editor_Page editor = withPicture();
        // Runs the pending main-looper work once so the picture is in place before the zoom is
        // set.
        MainLooper.idleUntil(() -> true);
        Matrix zoom = new Matrix();
        zoom.setScale(2, 2);
        ((PhotoView) editor.findViewById(R.id.img)).getAttacher().setDisplayMatrix(zoom);

        tap(editor, R.id.mac);
        assertTrue(every(shown(editor), EditorTest::blackOrWhite));
        Matrix kept = new Matrix();
        ((PhotoView) editor.findViewById(R.id.img)).getAttacher().getSuppMatrix(kept);
        // The mac filter keeps the user's 2x zoom: the supplementary matrix read back equals the
        // one that was set.
        assertEquals(zoom, kept);

        tap(editor, R.id.cga);
        // CGA output uses only black, white and the two tints rgb(85, 255, 255) and rgb(255, 85,
        // 255).
        Set<Integer> cga = Set.of(Color.BLACK, Color.rgb(85, 255, 255), Color.rgb(255, 85, 255), Color.WHITE);
        assertTrue(every(shown(editor), cga::contains));
        tap(editor, R.id.crosshatch);
        assertTrue(every(shown(editor), EditorTest::blackOrWhite));
        tap(editor, R.id.halfone);
        // black dots on white, anti-aliased into greys at their edges
        assertTrue(every(shown(editor), p -> Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p)));
        // The bottom-right corner stays white, so no dot reaches it.
        assertEquals(Color.WHITE, shown(editor).getPixel(63, 47));

        tap(editor, R.id.gameboy);
        // The palette dialog opened by the gameboy button applies the first colour when that
        // button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.colorone).performClick();
        // four greys tinted by the first green (which adds 1 to blue): green leads everywhere
        assertTrue(every(shown(editor), p -> Color.green(p) >= Color.red(p) && Color.green(p) + 1 >= Color.blue(p)));
    }

    @Test
    public void asciiAndThePixelatePresetsRedrawThePicture() throws Exception {
        Editor_Page editor = withPicture();
        tap(editor, R.id.ascii);
        Bitmap text = shown(editor);
        // The text rendering is wider than the 64 px source, and its bottom-left pixel is the
        // black background.
        assertEquals(Color.BLACK, text.getPixel(0, text.getHeight() - 1));
        assertTrue(text.getWidth() > 64);

        Set<Integer> results = new HashSet<>();
        // Each preset must keep the 64 px width, and the pixel at (20, 20) must differ between at
        // least two presets, so the presets cannot all produce the same result.
        for (int preset : new int[]{R.id.ddc, R.id.scccc, R.id.sddc, R.id.cccc, R.id.dds, R.id.sccc, R.id.scdd, R.id.sdd}) {
            tap(editor, preset);
            assertEquals(64, shown(editor).getWidth());
            results.add(shown(editor).getPixel(20, 20));
        }
        assertTrue(results.size() > 1);
    }

    @Test
    public void aSaveThatCannotBeWrittenIsReported() throws Exception {
        Editor_Page editor = withPicture();
        // A plain file carrying the save folder's name stops the folder from being created, so the
        // save has to fail.
        File inTheWay = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
        inTheWay.getParentFile().mkdirs();
        inTheWay.createNewFile();
        editor.findViewById(R.id.done).performClick();
        // The done dialog appears later, so the wait checks both that a dialog exists and that it
        // holds the save button.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.save) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        MainLooper.idleUntil(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void doneSavesSetsAsAndShares() throws Exception {
        Editor_Page editor = withPicture();
        tap(editor, R.id.mac);
        // Each pass opens a fresh done dialog. The wait also requires that dialog to be showing,
        // because the previous dialog may still be the latest one recorded.
        for (int action : new int[]{R.id.save, R.id.setas, R.id.share}) {
            editor.findViewById(R.id.done).performClick();
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(action) != null
                    && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(action).performClick();
        }
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
        // The save writes exactly one file into the folder.
        MainLooper.idleUntil(() -> saved.list() != null && saved.list().length == 1);
        MainLooper.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Set<String> sent = new HashSet<>();
        Intent next;
        // Set-as and share start their intents at different times, so started intents are drained
        // for up to 10 seconds until a share through the file provider appears.
        long end = System.currentTimeMillis() + 10000;
        while (!sent.contains(Intent.ACTION_SEND + " maa.pixelwavewallpapers.fileprovider") && System.currentTimeMillis() < end) {
            MainLooper.idleUntil(() -> true);
            while ((next = shadowOf(editor).getNextStartedActivity()) != null) {
                // Each started intent is a chooser whose wrapped intent carries the picture,
                // either as its data or as EXTRA_STREAM.
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                Uri handed = inner == null ? null : inner.getData() != null ? inner.getData() : inner.getParcelableExtra(Intent.EXTRA_STREAM);
                // Only a URI handed over with a read grant counts, and it is recorded as its
                // action plus its authority.
                if (handed != null && (inner.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) sent.add(inner.getAction() + " " + handed.getAuthority());
            }
        }
        // Set-as wraps ATTACH_DATA and share wraps SEND, both carrying a URI from the app's file
        // provider.
        assertTrue(sent.toString(), sent.contains(Intent.ACTION_ATTACH_DATA + " maa.pixelwavewallpapers.fileprovider"));
        assertTrue(sent.toString(), sent.contains(Intent.ACTION_SEND + " maa.pixelwavewallpapers.fileprovider"));
    }
}
