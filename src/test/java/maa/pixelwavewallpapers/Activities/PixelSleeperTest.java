/*
 * Robolectric tests for the Pixel_Sleeper screen, which shows a background GIF, downloads a rain
 * track into shared storage and loops it, offers a play/pause toggle, and has a sleep timer dialog
 * that ends the activity. The @Before method grants storage write permission, mounts external
 * storage and registers the track's Downloads path with ShadowMediaPlayer so that players built
 * later can prepare it. open() builds the activity and returns once the loading view is gone.
 * Every test relies on that setup running first, because the activity reads the track from the
 * same path that the test inspects.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import maa.pixelwavewallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class PixelSleeperTest {
    /**
     * The Downloads file the activity is expected to store the track in; later checks compare its
     * bytes and its modification time.
     */
    private File track;

    @Before
    public void aPhoneThatPlaysTheTrack() {
        // Without this grant and the mounted state, the activity could not write the track to
        // external storage during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        track = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Pixelwave_Rain/pixelwave_rainy_music.mp3");
        // the device's media player: the track plays for a minute, and a call in the wrong state
        // reports an error, as a phone's player does
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The create listener runs for every MediaPlayer built afterwards, so the player of each
        // later visit also reports wrong-state calls as errors.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /**
     * setup() runs the activity through create, start and resume; waiting for the loading view to
     * reach GONE means callers see the first background already in place.
     */
    private static Pixel_Sleeper open() throws Exception {
        Pixel_Sleeper sleeper = Robolectric.buildActivity(Pixel_Sleeper.class).setup().get();
        View loading = sleeper.findViewById(R.id.loading);
        MainLooper.idleUntil(() -> loading.getVisibility() == View.GONE);
        return sleeper;
    }

    @Test
    public void theBackgroundGifLoadsAndChangeCyclesThroughTheThree() throws Exception {
        Pixel_Sleeper sleeper = open();
        ImageView background = sleeper.findViewById(R.id.backgroud);
        assertTrue(background.getDrawable() instanceof GifDrawable);
        View loading = sleeper.findViewById(R.id.loading);
        // Three clicks in a row. Each one captures the current GifDrawable and waits until loading
        // is hidden and the drawable is a different object, so a click that kept the same drawable
        // would never satisfy the wait.
        for (int i = 0; i < 3; i++) {
            GifDrawable before = (GifDrawable) background.getDrawable();
            sleeper.findViewById(R.id.changeback).performClick();
            MainLooper.idleUntil(() -> loading.getVisibility() == View.GONE && background.getDrawable() != before);
        }
    }

    @Test
    public void theRainTrackIsDownloadedOncePlaysLoopingAndPausesAndPlays() throws Exception {
        Pixel_Sleeper sleeper = open();
        // The field is read directly, so the test observes the same player the activity drives.
        MediaPlayer player = sleeper.mediaPlayer;
        MainLooper.idleUntil(player::isPlaying);
        assertTrue(player.isLooping());
        // The stored file must match the stubbed server's copy of the track byte for byte, which
        // shows the download wrote the response body unchanged.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/d2se4xoog9yknn.cloudfront.net/content/v2/rainrainoriginal.m4a")),
                Files.readAllBytes(track.toPath()));

        TextView toggle = sleeper.findViewById(R.id.togglebutton);
        // Each click flips both the label and the player: the first pauses and shows PLAY, the
        // second resumes and shows PAUSE.
        toggle.performClick();
        assertEquals("PLAY", toggle.getText().toString());
        assertTrue(!player.isPlaying());
        toggle.performClick();
        assertEquals("PAUSE", toggle.getText().toString());
        assertTrue(player.isPlaying());

        // the next visit plays the stored track without downloading it again
        long stored = track.lastModified();
        // Back-dating by 60000 ms acts as a marker: if the second visit rewrote the track,
        // lastModified would move off stored - 60000 and the check below would fail.
        track.setLastModified(stored - 60000);
        ActivityController<Pixel_Sleeper> again = Robolectric.buildActivity(Pixel_Sleeper.class).setup();
        MainLooper.idleUntil(again.get().mediaPlayer::isPlaying);
        assertEquals(stored - 60000, track.lastModified());

        // leaving the screen releases its player, so the track stops
        again.pause().stop().destroy();
        // END is the ShadowMediaPlayer state after release(), so destroying the activity must
        // release its player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again.get().mediaPlayer).getState());
    }

    @Test
    public void theSleepTimerTakesItsMinutesAndAnEmptyFieldGetsItsMessage() throws Exception {
        Pixel_Sleeper sleeper = open();
        // Playback must be running first, so the final check that the player stopped tells us
        // something.
        MainLooper.idleUntil(sleeper.mediaPlayer::isPlaying);
        sleeper.findViewById(R.id.sleeper).performClick();
        // Waits until the latest dialog holds the start button, meaning the timer dialog is
        // showing with its layout.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.start) != null);
        Dialog timer = ShadowDialog.getLatestDialog();
        timer.findViewById(R.id.start).performClick();
        assertEquals("field empty", ShadowToast.getTextOfLatestToast());

        sleeper.findViewById(R.id.sleeper).performClick();
        // The new dialog must differ from the first one, so the second click's fresh dialog is the
        // one used.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != timer && ShadowDialog.getLatestDialog().findViewById(R.id.start) != null);
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.editext)).setText("2");
        second.findViewById(R.id.start).performClick();
        assertEquals("Timer started", ShadowToast.getTextOfLatestToast());
        // An entry of 2 means 120 s. After 119 s of main-looper time the activity is still
        // running; after 2 s more (121 s in total) it has finished and the player has stopped,
        // which pins the deadline to within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertTrue(!sleeper.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sleeper.isFinishing());
        assertTrue(!sleeper.mediaPlayer.isPlaying());
    }
}
