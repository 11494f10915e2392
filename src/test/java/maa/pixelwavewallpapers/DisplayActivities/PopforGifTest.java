/*
 * Robolectric tests for the PopforGif screen, which plays an animated GIF and offers favourite,
 * download, set, share and a banner. Each test starts from a screen that has finished loading,
 * clicks one control, waits on the main looper, then checks the "favgif" list, the started intent
 * or the written bytes. Written bytes are compared with served(), the stub server's copy of the
 * GIF. Downloads land in GIF_Pixel under the public pictures folder, the folder gifFolder points
 * at.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperItem;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import maa.pixelwavewallpapers.GIFServices.Settings;
import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;
import testsupport.Screens;
import testsupport.TestFiles;

@RunWith(RobolectricTestRunner.class)
public class PopforGifTest {

    private static final String GIF = "https://files.example/gif/gifs1.gif";

    private PopforGif openLoaded() throws Exception {
        // This screen's action row has the id allaction, which is passed where the other detail
        // screens pass allbutton.
        return Screens.openDetail(PopforGif.class, GIF, "Gif 1", R.id.allaction);
    }

    private static byte[] served() throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/data/files.example/gif/gifs1.gif"));
    }

    private static File gifFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GIF_Pixel");
    }

    @Test
    public void theGifLoadsAndPlays() throws Exception {
        PopforGif screen = openLoaded();
        GifDrawable gif = (GifDrawable) ((ImageView) screen.findViewById(R.id.imageSelectTo)).getDrawable();
        // Glide's GifDrawable reports three frames, which shows the file was decoded as an
        // animation and not as a still.
        assertEquals(3, gif.getFrameCount());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void theFavouriteIsStoredUnderFavgif() throws Exception {
        PopforGif screen = openLoaded();
        ImageView fav = screen.findViewById(R.id.fav);
        fav.performClick();
        assertEquals(R.drawable.fav_on, shadowOf(fav.getDrawable()).getCreatedFromResId());
        WallpaperItem stored = new StringListStore(screen).loadList("favgif", WallpaperItem.class).get(0);
        // The stored item keeps a large GIF URL ending in "l.gif", and dropping the "l" must give
        // back the opening URL; for example gifs1l.gif becomes gifs1.gif.
        assertEquals(GIF, stored.getLargeGifUrl().replace("l.gif", ".gif"));
        // A second click removes the entry, leaving the list empty.
        fav.performClick();
        assertTrue(new StringListStore(screen).loadList("favgif", WallpaperItem.class).isEmpty());
    }

    @Test
    public void downloadWritesTheGif() throws Exception {
        PopforGif screen = openLoaded();
        screen.findViewById(R.id.llDownloadWallpaper).performClick();
        byte[] served = served();
        // the file shows before the save task has finished writing it
        MainLooper.idleUntil(() -> gifFolder().list() != null && gifFolder().list().length == 1
                && gifFolder().listFiles()[0].length() == served.length);
        // The length check only shows the file has reached full size; the full comparison then
        // confirms the content.
        assertArrayEquals(served, Files.readAllBytes(gifFolder().listFiles()[0].toPath()));
    }

    @Test
    public void setStoresTheGifPathAndOpensTheGifSettings() throws Exception {
        PopforGif screen = openLoaded();
        screen.findViewById(R.id.setgif).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Settings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        String path = screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("path", "");
        assertTrue(path.startsWith("file://"));
        assertArrayEquals(served(), Files.readAllBytes(Paths.get(Uri.parse(path).getPath())));
    }

    @Test
    public void shareSendsTheGif() throws Exception {
        PopforGif screen = openLoaded();
        screen.findViewById(R.id.llSharegif).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        // The shared stream is a file URI pointing at a copy of the GIF; its parent folder is the
        // one replaced below so that the next copy fails.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(served(), Files.readAllBytes(Paths.get(stream.getPath())));

        // a GIF that cannot be written is reported and not shared
        TestFiles.replaceFolderWithAFile(new File(stream.getPath()).getParentFile());
        screen.findViewById(R.id.llSharegif).performClick();
        MainLooper.idleUntil(() -> "Sharing failed".equals(ShadowToast.getTextOfLatestToast()));
        // Null is expected because the first share's chooser was already taken off the queue, so
        // any new start would show up here.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void theBannerFallsBackToItsPlaceholder() throws Exception {
        PopforGif screen = openLoaded();
        // The wait is the whole check: the test holds only once the placeholder becomes visible.
        View placeholder = screen.findViewById(R.id.bannerPlaceHolder);
        MainLooper.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
    }
}
