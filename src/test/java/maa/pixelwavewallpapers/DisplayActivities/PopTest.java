/*
 * Robolectric tests for the Pop screen, which shows a still wallpaper and offers favourite, save,
 * set-as, parallax and share actions, plus retry after a failed load. open builds the activity
 * straight from an intent carrying "img" and "name" and does not wait, so it can return a screen
 * that is still loading or has failed. openLoaded goes through the shared helper and returns a
 * screen that has finished loading. Results of the background work are awaited on the main looper,
 * then read from started intents, shared preferences and files in the public pictures, external
 * files and external cache folders.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import app.wallpaper.StringListStore;

import java.io.File;

import maa.pixelwavewallpapers.Parallax.LiveWallpaperService;
import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import testsupport.MainLooper;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class PopTest {

    /**
     * The large URL is what the list hands over; the stored favourite keeps it, while the screen
     * itself shows the smaller picture.
     */
    private static final String LARGE = "https://files.example/img/recent1l.png";

    /**
     * Used for a second visit to the same wallpaper and for a URL whose load fails, where waiting
     * for the button row would never end.
     */
    private Pop open(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pop.class).putExtra("img", url).putExtra("name", "Recent 1");
        Pop pop = Robolectric.buildActivity(Pop.class, intent).setup().get();
        return pop;
    }

    private Pop openLoaded() throws Exception {
        return Screens.openDetail(Pop.class, LARGE, "Recent 1", R.id.allbutton);
    }

    /**
     * The shadow records the resource each drawable was created from, which is how the tests tell
     * fav_on from fav_off.
     */
    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void theSmallPictureLoadsAndTheButtonsShow() throws Exception {
        Pop pop = openLoaded();
        Drawable shown = ((ImageView) pop.findViewById(R.id.imageSelectTo)).getDrawable();
        // the list hands over the large URL; the screen shows the picture without the "l"
        assertEquals(36, shown.getIntrinsicWidth());
        assertEquals(View.GONE, pop.findViewById(R.id.progress).getVisibility());
        // The credit line is the fixed prefix followed by the name from the intent.
        assertEquals("Created By : Recent 1", ((android.widget.TextView) pop.findViewById(R.id.dev)).getText().toString());
    }

    @Test
    public void theFavouriteButtonAddsAndRemovesTheWallpaper() throws Exception {
        Pop pop = openLoaded();
        ImageView fav = pop.findViewById(R.id.fav);
        // Nothing has been stored yet in this test, so the icon starts off.
        assertEquals(R.drawable.fav_off, resId(fav.getDrawable()));
        fav.performClick();
        StringListStore store = new StringListStore(pop);
        assertEquals("https://files.example/img/recent1l.png", store.loadList("fav", app.wallpaper.WallpaperItem.class).get(0).getLargeUrl());
        assertEquals(R.drawable.fav_on, resId(fav.getDrawable()));

        // the icon is read from the stored list on the next visit
        Pop again = open(LARGE);
        // The second screen is a new activity that reads the same store, so its icon is on without
        // a click; clicking it removes the only entry and leaves the list empty.
        assertEquals(R.drawable.fav_on, resId(((ImageView) again.findViewById(R.id.fav)).getDrawable()));
        ((ImageView) again.findViewById(R.id.fav)).performClick();
        assertTrue(store.loadList("fav", app.wallpaper.WallpaperItem.class).isEmpty());
    }

    @Test
    public void saveWritesThePngIntoThePicturesFolder() throws Exception {
        Pop pop = openLoaded();
        pop.findViewById(R.id.save).performClick();
        // Saving goes to the public pictures folder under pixelwave_wallpapers, not to the app's
        // own files folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
        // the file shows before the save task has finished writing it
        MainLooper.idleUntil(() -> folder.list() != null && folder.list().length == 1
                && BitmapFactory.decodeFile(folder.listFiles()[0].getPath()) != null);
        // The wait decodes the file instead of checking its length because a partly written PNG
        // fails to decode, so decoding succeeds only once the write is complete.
        Bitmap saved = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        // The saved name is "pixel" followed by digits and ".png", for example pixel123.png.
        assertTrue(folder.list()[0].matches("pixel\\d+\\.png"));
        assertEquals(36, saved.getWidth());
    }

    @Test
    public void setNormallyWritesTheFileAndOpensSetAsThroughTheFileProvider() throws Exception {
        Pop pop = openLoaded();
        // Set opens a dialog first; its setdialog button leads to an ACTION_ATTACH_DATA intent
        // wrapped in a chooser.
        pop.findViewById(R.id.setaswallpaper).performClick();
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.setdialog) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.setdialog).performClick();
        MainLooper.idleUntil(() -> shadowOf(pop).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(pop).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real intent sits in the chooser's EXTRA_INTENT; its data is a content URI under the
        // app's file provider authority, not a file path.
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/png", setAs.getType());
        assertEquals("maa.pixelwavewallpapers.fileprovider", setAs.getData().getAuthority());
        // The file behind that URI is tmp.png in the app's own external pictures folder; a
        // non-zero length shows it was written before the chooser opened.
        File tmp = new File(new File(pop.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers"), "tmp.png");
        assertTrue(tmp.length() > 0);
    }

    @Test
    public void setWithParallaxStoresThePictureAndOpensTheParallaxPicker() throws Exception {
        Pop pop = openLoaded();
        // a denied request sets nothing
        pop.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A condition that is always true idles the looper once, so any work posted by the denial
        // runs before the test checks that no picker started.
        MainLooper.idleUntil(() -> true);
        assertNull(shadowOf(pop).peekNextStartedActivityForResult());
        // A rotation vector sensor is added to the shadow sensor manager before the dialog opens,
        // and the test then expects the parallax button to be visible.
        shadowOf(pop.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        pop.findViewById(R.id.setaswallpaper).performClick();
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.parallax) != null);
        View parallax = ShadowDialog.getLatestDialog().findViewById(R.id.parallax);
        assertEquals(View.VISIBLE, parallax.getVisibility());
        parallax.performClick();
        MainLooper.idleUntil(() -> shadowOf(pop).peekNextStartedActivityForResult() != null);

        Intent picker = shadowOf(pop).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(pop, LiveWallpaperService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The picture for the parallax wallpaper is stored as pixel.png in the public pictures
        // folder, and its absolute path is kept under "img_path" in the "pref_key" preferences.
        String path = pop.getSharedPreferences("pref_key", Context.MODE_PRIVATE).getString("img_path", null);
        assertEquals(new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers"), "pixel.png").getAbsolutePath(), path);
        assertEquals(36, BitmapFactory.decodeFile(path).getWidth());
    }

    @Test
    public void shareSendsThePicture() throws Exception {
        Pop pop = openLoaded();
        pop.findViewById(R.id.share).performClick();
        MainLooper.idleUntil(() -> shadowOf(pop).peekNextStartedActivity() != null);
        // The send intent is taken from the chooser's EXTRA_INTENT; the picture is first written
        // to toshare.png in the external cache folder.
        Intent send = shadowOf(pop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(pop.getExternalCacheDir(), "toshare.png").length() > 0);
    }

    @Test
    public void aFailedLoadOffersRetryWhichLoadsAgain() throws Exception {
        // A URL whose load fails shows the retry view and keeps the button row hidden.
        Pop pop = open("https://files.example/img/missingl.png");
        View retry = pop.findViewById(R.id.retry);
        MainLooper.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pop.findViewById(R.id.allbutton).getVisibility());
        retry.performClick();
        // The click hides retry and shows progress before any idling; the second wait shows that
        // the new attempt also fails and brings retry back.
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.progress).getVisibility());
        MainLooper.idleUntil(() -> retry.getVisibility() == View.VISIBLE);
    }
}
