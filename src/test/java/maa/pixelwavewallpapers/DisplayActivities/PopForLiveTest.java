/*
 * Robolectric tests for the pop_for_live screen, which shows a GIF and offers favourite, save, set
 * and settings actions. Each test starts from a screen that has finished loading, clicks one
 * control, waits on the main looper for the background work, then checks files, preferences, the
 * favourites store or the started intent. Written files are compared byte for byte with served(),
 * the stub server's copy of the same GIF. The set button only opens a dialog, so dialogButton must
 * be called after that click to reach the dialog's setas or setting button.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperFiles;
import app.wallpaper.WallpaperItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import maa.pixelwavewallpapers.GIFServices.Settings;
import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Services.GIFWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;
import testsupport.Screens;
import testsupport.TestFiles;

@RunWith(RobolectricTestRunner.class)
public class PopForLiveTest {

    /**
     * The set action stores this same value as the GIF id, so the preference check compares
     * against this constant.
     */
    private static final String GIF = "https://files.example/gif/live1.gif";

    /**
     * Passes the GIF, its title and the id of the screen's button row to the shared helper, so
     * each test acts on a screen whose load is already done.
     */
    private pop_for_live openLoaded() throws Exception {
        return Screens.openDetail(pop_for_live.class, GIF, "Live 1", R.id.allbutton);
    }

    /**
     * The path is relative, so it resolves against the working directory; the tests must run from
     * the project root for the stub file to be found.
     */
    private static byte[] served() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/data/files.example/gif/live1.gif"));
    }

    /**
     * Waiting for a dialog that holds this id, not just any dialog, keeps the test from reading a
     * view out of a dialog that lacks the button.
     */
    private static View dialogButton(int id) throws Exception {
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theGifLoadsWithItsCreditAndFavouriteUnderFavlive() throws Exception {
        pop_for_live screen = openLoaded();
        assertTrue(((ImageView) screen.findViewById(R.id.imageSelectTo)).getDrawable() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        ImageView fav = screen.findViewById(R.id.fav);
        // One click both swaps the heart drawable and writes the item to the "favlive" list, which
        // a fresh StringListStore then reads back.
        fav.performClick();
        assertEquals(R.drawable.fav_on, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertEquals("Live 1", new StringListStore(screen).loadList("favlive", WallpaperItem.class).get(0).getName());
    }

    @Test
    public void saveWritesTheGif() throws Exception {
        pop_for_live screen = openLoaded();
        screen.findViewById(R.id.save).performClick();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GIF_Pixel");
        // The served bytes are read once before the wait, so the condition compares lengths
        // without reading the stub file on every pass.
        byte[] served = served();
        // the file shows before the save task has finished writing it
        MainLooper.idleUntil(() -> folder.list() != null && folder.list().length == 1
                && folder.listFiles()[0].length() == served.length);
        // The length check only shows the write has reached full size; the full comparison then
        // confirms the content.
        assertArrayEquals(served, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }

    @Test
    public void setWritesTheTempWallpaperAndOpensTheGifWallpaperPicker() throws Exception {
        pop_for_live screen = openLoaded();
        // The setas button writes the temp wallpaper file and starts the live wallpaper picker for
        // a result, so the wait uses the for-result queue.
        screen.findViewById(R.id.set).performClick();
        dialogButton(R.id.setas).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(screen, GIFWallpaperService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        SharedPreferences pixel = screen.getSharedPreferences("PIXEL", Context.MODE_PRIVATE);
        assertEquals(GIF, pixel.getString("GIF_ID", null));
        // The speed stored next to the GIF id is expected to be 1.0.
        assertEquals(1.0f, pixel.getFloat("GIF_SPEED", 0), 0f);
        assertArrayEquals(served(), Files.readAllBytes(WallpaperFiles.getTempWallpaperFile(screen).toPath()));
    }

    @Test
    public void settingsSavesTheGifAndOpensTheGifSettings() throws Exception {
        pop_for_live screen = openLoaded();
        screen.findViewById(R.id.set).performClick();
        dialogButton(R.id.setting).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Settings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        String path = screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("path", "");
        // The stored path is a URI string, so only its path part is used to read the copied GIF.
        assertArrayEquals(served(), Files.readAllBytes(Paths.get(Uri.parse(path).getPath())));

        // a GIF that cannot be written is reported, and the stored wallpaper stays
        TestFiles.replaceFolderWithAFile(new File(Uri.parse(path).getPath()).getParentFile());
        // After the parent folder has been turned into a plain file, the same two clicks are
        // repeated so that the copy fails.
        screen.findViewById(R.id.set).performClick();
        dialogButton(R.id.setting).performClick();
        MainLooper.idleUntil(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        // Null is expected because the first Settings start was already taken off the queue by
        // getNextStartedActivity, so any new start would show up here.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(path, screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("path", ""));
    }
}
