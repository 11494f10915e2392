/*
 * Opens the artist wallpaper screen with a list address and an artist name in its intent, then
 * checks both outcomes of loading that list. A loaded list fills the grid, and tapping an item
 * starts the detail screen with the image and the artist name. No connection, or a list that fails
 * to load, shows a dialog instead, and the dialog's retry button loads the list again.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import maa.pixelwavewallpapers.DisplayActivities.Pop;
import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class ArtistsPageTest {

    /**
     * setup() takes the activity through create, start and resume, so loading has already begun
     * when it returns.
     */
    private static ArtistsPage open(String jsonUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistsPage.class)
                .putExtra("json_url", jsonUrl).putExtra("name", "Pixel Rain");
        return Robolectric.buildActivity(ArtistsPage.class, intent).setup().get();
    }

    /**
     * Reads the message text of the most recently shown dialog.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textdilogv2)).getText().toString();
    }

    @Test
    public void theArtistsWallpapersShowAndATapOpensOneUnderTheArtistsName() throws Exception {
        ArtistsPage page = open("https://wallpapers.example/artists/pixel_rain.json");
        RecyclerView grid = page.findViewById(R.id.rc);
        // Loading is asynchronous, so the main looper is idled until the adapter holds the three
        // entries and at least one row is laid out to click.
        MainLooper.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(Pop.class.getName(), detail.getComponent().getClassName());
        // The tapped first entry passes its own image address, plus the name from the opening
        // intent, on to Pop.
        assertEquals("https://wallpapers.example/img/pixel_rain1l.png", detail.getStringExtra("img"));
        assertEquals("Pixel Rain", detail.getStringExtra("name"));
    }

    @Test
    public void offlineOrAFailingListShowsItsDialogWhoseRetryLoadsAgain() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is saved so it can be restored for the second half of the test.
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
        // With no active network, the offline dialog appears at once without any idling.
        shadowOf(cm).setActiveNetworkInfo(null);
        open("https://wallpapers.example/artists/pixel_rain.json");
        assertTrue(dialogText().startsWith("No  internet"));

        shadowOf(cm).setActiveNetworkInfo(connected);
        open("https://wallpapers.example/artists/nobody.json");
        // This artist's list fails to load, so the server dialog appears only after the load has
        // run.
        MainLooper.idleUntil(() -> dialogText().startsWith("The  server"));
        Dialog failure = ShadowDialog.getLatestDialog();
        failure.findViewById(R.id.tryagainbtn).performClick();
        // Retry shows a new dialog object with the same server message, which proves a second load
        // ran and failed again.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != failure && dialogText().startsWith("The  server"));
    }
}
