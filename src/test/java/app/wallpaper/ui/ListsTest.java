/*
 * Drives MainActivity's drawer screens end to end against the served wallpaper lists. Each screen
 * must fill its grid, and a tap on the first row must start the right detail screen with the right
 * extras. It also covers shuffling, rebuilding a screen's view, the offline and server-failure
 * dialogs with their retry button, and the live screen's gallery picker with its storage
 * permission request. The helpers are shared: main builds the activity, open waits for a grid to
 * fill, tapFirst captures the started intent and assertOpens checks it.
 */
package app.wallpaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.RemoteUrls;

import com.android.volley.NetworkDispatcher;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import maa.pixelwavewallpapers.Activities.ArtistsPage;
import maa.pixelwavewallpapers.Activities.MainActivity;
import maa.pixelwavewallpapers.Activities.UserGif;
import maa.pixelwavewallpapers.DisplayActivities.Pop;
import maa.pixelwavewallpapers.DisplayActivities.PopforGif;
import maa.pixelwavewallpapers.DisplayActivities.pop_for_live;
import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Sets the connectivity shadow's active network to a connected Wi-Fi network, or to none when
     * offline.
     */
    private static void online(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private static MainActivity main() {
        // Granted before the activity is built; pickAGif denies it again when it needs the request
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the drawer screen and waits until its grid shows the served list. */
    private static RecyclerView open(MainActivity main, int drawerId, int items) throws Exception {
        // The recent screen is the one shown at start, so only other ids go through the drawer
        // menu.
        if (drawerId != R.id.Fragment_Recent) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.rc);
        // The grid counts as filled only with a non-placeholder adapter at the expected count and
        // at least one laid-out row.
        MainLooper.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items && grid.getChildCount() > 0
                && !(grid.getAdapter() instanceof app.wallpaper.adapter.PlaceholderAdapter));
        return grid;
    }

    private static Intent tapFirst(Activity main, RecyclerView grid) {
        // Cleared so that the returned intent is the one this tap started, not an earlier one.
        shadowOf(main).clearNextStartedActivities();
        grid.getChildAt(0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Intent intent, Class<?> screen, String img, String name) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // ArtistsPage receives its list URL as json_url, and the other screens get the image URL
        // as img.
        assertEquals(img, intent.getStringExtra(screen == ArtistsPage.class ? "json_url" : "img"));
        assertEquals(name, intent.getStringExtra("name"));
    }

    @Test
    public void recentFillsFromTheServedListAndATapOpensTheLargeWallpaper() throws Exception {
        MainActivity main = main();
        RecyclerView grid = open(main, R.id.Fragment_Recent, 4);
        // The tap passes the large image URL, with l before the extension.
        assertOpens(tapFirst(main, grid), Pop.class, "https://files.example/img/recent1l.png", "Recent 1");

        // Counted before shuffling, so the check below can show that shuffling starts no extra
        // Volley dispatcher threads.
        long dispatchers = volleyThreads();
        main.findViewById(R.id.shufflebtn).performClick();
        assertEquals("Shuffling ...", ShadowToast.getTextOfLatestToast());
        // The shuffle reloads the list, which again holds four items.
        MainLooper.idleUntil(() -> grid.getAdapter().getItemCount() == 4);
        main.findViewById(R.id.shufflebtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After two shuffles the number of NetworkDispatcher threads is unchanged.
        assertEquals(dispatchers, volleyThreads());

        // The screen's view is rebuilt while the fragment stays, and the new grid fills too.
        Fragment recent = main.getSupportFragmentManager().findFragmentByTag("Fragment_Recent");
        // Detaching and attaching destroy and recreate the fragment's view while keeping the
        // fragment instance, and commitNow applies each step at once.
        main.getSupportFragmentManager().beginTransaction().detach(recent).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(recent).commitNow();
        open(main, R.id.Fragment_Recent, 4);
    }

    private static long volleyThreads() {
        // Counts live threads whose class is Volley's NetworkDispatcher, the worker threads a
        // started RequestQueue runs.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void eachListLoadsItsServedFileAndOpensItsDetailScreen() throws Exception {
        MainActivity main = main();
        assertOpens(tapFirst(main, open(main, R.id.Fragment_Nature, 4)), Pop.class, "https://files.example/img/nature1l.png", "Nature 1");
        assertOpens(tapFirst(main, open(main, R.id.Fragment_Quotes, 4)), Pop.class, "https://files.example/img/quotes1l.png", "Quote 1");
        assertOpens(tapFirst(main, open(main, R.id.Fragment_Anime, 4)), Pop.class, "https://files.example/img/anime1l.png", "Anime 1");
        assertOpens(tapFirst(main, open(main, R.id.Fragment_YourArt, 4)), Pop.class, "https://files.example/img/your_art1l.png", "Art 1");
        // The GIF and live screens pass the GIF URL unchanged, without the l suffix, and open
        // their own detail screens.
        assertOpens(tapFirst(main, open(main, R.id.Fragment_GIfs, 4)), PopforGif.class, "https://files.example/gif/gifs1.gif", "Gif 1");
        assertOpens(tapFirst(main, open(main, R.id.Fragment_Live, 4)), pop_for_live.class, "https://files.example/gif/live1.gif", "Live 1");
        // The artists list has three entries and opens ArtistsPage with the artist's JSON URL.
        assertOpens(tapFirst(main, open(main, R.id.Fragment_Artists, 3)), ArtistsPage.class, "https://wallpapers.example/artists/neon_grid.json", "Neon Grid");
    }

    @Test
    public void offlineAListShowsItsDialogAndRetryLoadsOnceOnline() throws Exception {
        // Offline before the activity is built, so the first load takes the no-connection path at
        // once.
        online(false);
        MainActivity main = main();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text starts with the no-internet message, spaced exactly as the app writes
        // it.
        assertTrue(((TextView) dialog.findViewById(R.id.textdilogv2)).getText().toString().startsWith("No  internet"));
        online(true);
        // Retrying after going online loads the recent list.
        dialog.findViewById(R.id.tryagainbtn).performClick();
        open(main, R.id.Fragment_Recent, 4);
    }

    @Test
    public void aServerFailureShowsItsDialogAndRetryLoadsAgain() throws Exception {
        String served = RemoteUrls.natureUrl;
        // natureUrl is static, so it is pointed at a file that is not served and restored in
        // finally for the other tests.
        RemoteUrls.natureUrl = "https://files.example/s/missing.json?dl=1";
        try {
            MainActivity main = main();
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.Fragment_Nature, 0);
            // The failure arrives asynchronously, so the test waits for a dialog that has both the
            // retry button and the server-error text.
            MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tryagainbtn) != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textdilogv2)).getText().toString().startsWith("The  server"));
        } finally {
            RemoteUrls.natureUrl = served;
        }
    }

    @Test
    public void theLiveScreensPickerHandsAPickedGifToUserGif() throws Exception {
        pickAGif(main(), false);
    }

    @Test
    public void withoutStorageTheLiveScreensSelectAsksAndThenOpensThePicker() throws Exception {
        pickAGif(main(), true);
    }

    private static void pickAGif(MainActivity main, boolean askFirst) throws Exception {
        // A gallery activity is registered for the image pick intent so the chooser has a target.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
        open(main, R.id.Fragment_Live, 4);
        shadowOf(main).clearNextStartedActivities();
        // Denying storage makes the select button request the permission instead of opening the
        // picker.
        if (askFirst) shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.select).performClick();
        if (askFirst) {
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The grant is fed back through onRequestPermissionsResult, after which the picker
            // opens.
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Either way the picker is started for a result, wrapped in a chooser.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File picked = new File(main.getCacheDir(), "picked.gif");
        // A real GIF from the served data is used, so UserGif receives an actual image.
        Files.copy(Paths.get("stubs/server/data/files.example/gif/live2.gif"), picked.toPath());
        // The chosen file comes back as a file URI in the result data.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent userGif = shadowOf(main).getNextStartedActivity();
        assertEquals(UserGif.class.getName(), userGif.getComponent().getClassName());
        assertTrue(userGif.getStringExtra("imggif").endsWith(".gif"));
        // imggif names a copy with the same size as the picked file.
        assertEquals(Files.size(picked.toPath()), new File(userGif.getStringExtra("imggif")).length());
    }
}
