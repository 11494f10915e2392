/*
 * Robolectric tests for QuotesMaker, the editor that layers text and picture stickers over a
 * canvas and saves the result as a picture in Pictures/Pixelwave Quotes. Each test opens the
 * activity with storage granted and drives its dialogs through dialogWith. It judges the outcome
 * by saving with save() and then counting or sampling pixels of the written file with the white,
 * orange or a per-test colour predicate. Gestures go through touch() on the sticker view, whose
 * centre is where a newly added sticker lands in these tests.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class QuotesMakerTest {

    /**
     * Storage is set up before setup(), so everything the activity does on create already finds
     * writable external storage.
     */
    private static QuotesMaker open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(QuotesMaker.class).setup().get();
    }

    /**
     * Waits until the newest dialog contains the given id, which tells nested dialogs apart, such
     * as the text dialog (editext) and the font dialog (fonts) opened from it. It then returns
     * that dialog.
     */
    private static Dialog dialogWith(int id) throws Exception {
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Saves through the Save button and reads back the newest picture written. */
    private static Bitmap save(QuotesMaker maker) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pixelwave Quotes");
        // folder.list() is null while the folder does not exist yet, as before the first save, and
        // that counts as 0.
        int before = folder.list() == null ? 0 : folder.list().length;
        // the picture is named by the second, so saves are spaced a second apart
        Thread.sleep(1000);
        maker.findViewById(R.id.save).performClick();
        // The save counts as done once the folder holds one more file than before the click.
        MainLooper.idleUntil(() -> folder.list() != null && folder.list().length > before);
        // The largest file name is taken as the newest, which relies on the names, built from the
        // second, sorting in time order.
        File newest = Arrays.stream(folder.listFiles()).max(Comparator.comparing(File::getName)).get();
        return BitmapFactory.decodeFile(newest.getPath());
    }

    /**
     * Scans every column and row with getPixel and counts the pixels the predicate accepts.
     */
    private static int count(Bitmap picture, java.util.function.IntPredicate pixel) {
        int n = 0;
        for (int x = 0; x < picture.getWidth(); x++)
            for (int y = 0; y < picture.getHeight(); y++) if (pixel.test(picture.getPixel(x, y))) n++;
        return n;
    }

    private static boolean white(int p) {
        // Near-white means every channel is above 230 of 255.
        return Color.red(p) > 230 && Color.green(p) > 230 && Color.blue(p) > 230;
    }

    private static boolean orange(int p) {
        // For example, rgb(250,140,0), the colour painted further down, passes: 250 > 220, 110 <
        // 140 < 170, and 0 < 40. Pure blue fails on red.
        return Color.red(p) > 220 && Color.green(p) > 110 && Color.green(p) < 170 && Color.blue(p) < 40;
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds one MotionEvent with downTime 0, the current uptime as event time and metaState
        // 0. It is dispatched straight to the view, so no parent hit-testing takes part.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void aTextStickerInTheChosenFontIsSavedWithThePicture() throws Exception {
        QuotesMaker maker = open();
        maker.findViewById(R.id.addtext).performClick();
        Dialog text = dialogWith(R.id.editext);
        // The font dialog opens on top of the text dialog, which stays open, so its field and OK
        // button are still used after the font dialog closes.
        text.findViewById(R.id.font).performClick();
        Dialog fonts = dialogWith(R.id.fonts);
        ((RadioButton) fonts.findViewById(R.id.minecraft)).setChecked(true);
        fonts.findViewById(R.id.close).performClick();
        ((EditText) text.findViewById(R.id.editext)).setText("HELLO");
        text.findViewById(R.id.ok).performClick();
        // More than 20 white pixels only shows that some text was drawn; it does not check the
        // font's letter shapes.
        assertTrue(count(save(maker), QuotesMakerTest::white) > 20);

        maker.findViewById(R.id.addtext).performClick();
        dialogWith(R.id.editext).findViewById(R.id.ok).performClick();
        // Confirming an empty field only shows this toast, spelled with a capital F, unlike the
        // sleeper screen's message.
        assertEquals("Field empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickerFromTheSheetIsAddedMovedAndDeleted() throws Exception {
        QuotesMaker maker = open();
        maker.findViewById(R.id.stickersbtn).performClick();
        // The stickers button opens a chooser, and its apptxt row opens the sticker sheet; the
        // wait below lasts until its rvEmoji list has bound at least one child.
        dialogWith(R.id.apptxt).findViewById(R.id.apptxt).performClick();
        MainLooper.idleUntil(() -> {
            RecyclerView sheet = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.rvEmoji);
            return sheet != null && sheet.getChildCount() > 0;
        });
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.rvEmoji);
        // the sticker images are served circles of one colour each
        int colour = BitmapFactory.decodeFile("stubs/server/data/i.imgur.com/f1ZmF1x.png").getPixel(24, 24);
        java.util.function.IntPredicate sticker = p -> Math.abs(Color.red(p) - Color.red(colour)) < 30
                && Math.abs(Color.green(p) - Color.green(colour)) < 30 && Math.abs(Color.blue(p) - Color.blue(colour)) < 30;
        sheet.getChildAt(0).performClick();
        View stickers = maker.findViewById(R.id.sticker_view);
        // Centre of the sticker view; the newly added sticker is expected to cover it.
        float cx = stickers.getWidth() / 2f;
        float cy = stickers.getHeight() / 2f;
        // Each poll renders the sticker view into a fresh bitmap and waits until the centre pixel
        // takes the sticker colour, that is, until the image has been drawn.
        MainLooper.idleUntil(() -> {
            Bitmap shot = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
            stickers.draw(new android.graphics.Canvas(shot));
            return sticker.test(shot.getPixel((int) cx, (int) cy));
        });
        Bitmap added = save(maker);
        assertTrue(sticker.test(added.getPixel((int) cx, (int) cy)));

        // dragged 60 px to the right
        touch(stickers, MotionEvent.ACTION_DOWN, cx, cy);
        // A 48 px sticker centred at cx spans cx-24 to cx+24. After the drag it spans cx+36 to
        // cx+84, so cx+60 must show it and cx-20, covered before, must not.
        touch(stickers, MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(stickers, MotionEvent.ACTION_UP, cx + 60, cy);
        Bitmap moved = save(maker);
        assertTrue(sticker.test(moved.getPixel((int) cx + 60, (int) cy)));
        assertTrue(!sticker.test(moved.getPixel((int) cx - 20, (int) cy)));

        // the close icon sits on the sticker's left-top corner (the sticker is 48 px)
        touch(stickers, MotionEvent.ACTION_DOWN, cx + 36, cy - 24);
        touch(stickers, MotionEvent.ACTION_UP, cx + 36, cy - 24);
        assertEquals(0, count(save(maker), sticker));
    }

    @Test
    public void aPictureFromTheGalleryBecomesAStickerThatFlips() throws Exception {
        QuotesMaker maker = open();
        // A 40x40 bitmap with an orange left half, rgb(250,140,0), and a blue right half (x 20 to
        // 39), so a horizontal flip swaps the sides.
        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.rgb(250, 140, 0));
        for (int x = 20; x < 40; x++)
            for (int y = 0; y < 40; y++) square.setPixel(x, y, Color.BLUE);
        File picked = new File(maker.getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        maker.findViewById(R.id.stickersbtn).performClick();
        dialogWith(R.id.gallerytxt).findViewById(R.id.gallerytxt).performClick();
        // Takes the pick intent the activity started and answers it with RESULT_OK and the cached
        // PNG's file URI as data.
        Intent pick = shadowOf(maker).getNextStartedActivityForResult().intent;
        shadowOf(maker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        View stickers = maker.findViewById(R.id.sticker_view);
        int cx = stickers.getWidth() / 2;
        int cy = stickers.getHeight() / 2;
        Bitmap added = save(maker);
        // Before the flip, 10 px left of centre is orange.
        assertTrue(orange(added.getPixel(cx - 10, cy)));
        // the flip icon sits on the right-top corner
        touch(stickers, MotionEvent.ACTION_DOWN, cx + 20, cy - 20);
        touch(stickers, MotionEvent.ACTION_UP, cx + 20, cy - 20);
        Bitmap flipped = save(maker);
        // After the flip, orange has moved to 10 px right of centre and the left side reads
        // strongly blue.
        assertTrue(orange(flipped.getPixel(cx + 10, cy)));
        assertTrue(Color.blue(flipped.getPixel(cx - 10, cy)) > 200);
    }
}
