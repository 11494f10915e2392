/*
 * Robolectric tests for the engine of KosiTVGifWallpaperService, which draws a stored GIF or still
 * picture inside an area on a background colour. engineForStoredGif copies the frames.gif resource
 * into app storage, saves GifSettings that point at it and then creates the service and its
 * engine. Some tests change the "kosiGifWallpaperSettings" preferences after that and before
 * attaching, and the drawing they then expect shows the engine reads the stored values. Each test
 * attaches the engine to a 100x80 EngineSurface and samples pixels while the main looper posts
 * frames.
 */
package maa.pixelwavewallpapers.GIFServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.EngineSurface;
import testsupport.MainLooper;
import testsupport.TestFiles;
import v4.PreviewState;

@RunWith(RobolectricTestRunner.class)
public class KosiTVGifWallpaperServiceTest {

    /**
     * The area 10,10 to 26,22 is 16 by 12 pixels, so point (11, 11) lies inside it while (5, 5)
     * and (30, 30) lie outside.
     */
    private WallpaperService.Engine engineForStoredGif(int rotation) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File gif = new File(app.getFilesDir(), "chosen.gif");
        try (InputStream in = getClass().getResourceAsStream("/frames.gif")) {
            Files.write(gif.toPath(), in.readAllBytes());
        }
        GifSettings settings = new GifSettings();
        settings.gifUri = Uri.fromFile(gif);
        settings.bgColor = Color.MAGENTA;
        settings.speedScale = 1f;
        settings.sizeScale = 1f;
        settings.drawingArea.set(10, 10, 26, 22);
        settings.rotation = rotation;
        // The settings object is never handed to the service, so saving it is how the engine
        // receives these values; it must happen before onCreateEngine.
        settings.saveSettings(app);
        return Robolectric.buildService(KosiTVGifWallpaperService.class).create().get().onCreateEngine();
    }

    @Test
    public void theStoredGifIsDrawnInItsAreaOnItsBackgroundFrameAfterFrame() throws Exception {
        EngineSurface surface = EngineSurface.attach(engineForStoredGif(0), false, 100, 80);
        Set<Integer> shown = new HashSet<>();
        // Sampling one pixel on every pass collects each colour drawn there; three different
        // colours means all three frames were shown.
        MainLooper.idleUntil(() -> {
            shown.add(surface.bitmap.getPixel(11, 11));
            return shown.size() == 3;
        });
        // Exactly these three colours means the background never showed inside the area, while
        // both outside points carry the magenta background.
        assertEquals(Set.of(Color.RED, Color.GREEN, Color.BLUE), shown);
        assertEquals(Color.MAGENTA, surface.bitmap.getPixel(5, 5));
        assertEquals(Color.MAGENTA, surface.bitmap.getPixel(30, 30));
    }

    @Test
    public void aFadeBetweenLoopsIsFollowedByTheGifAgain() throws Exception {
        WallpaperService.Engine engine = engineForStoredGif(0);
        // fadeEnabled is written after the engine is created but before it is attached.
        RuntimeEnvironment.getApplication().getSharedPreferences("kosiGifWallpaperSettings", 0).edit().putBoolean("fadeEnabled", true).commit();
        EngineSurface surface = EngineSurface.attach(engine, false, 100, 80);
        // a fade out and in takes about a hundred steps
        MainLooper.idleUntil(() -> surface.framesPosted > 150);
        // After the fade, the same pixel must again show all three frame colours; containsAll
        // allows fade colours to appear in the set as well.
        Set<Integer> shown = new HashSet<>();
        MainLooper.idleUntil(() -> {
            shown.add(surface.bitmap.getPixel(11, 11));
            return shown.containsAll(Set.of(Color.RED, Color.GREEN, Color.BLUE));
        });
    }

    @Test
    public void aStillPictureIsDrawnOnTheDefaultBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File png = TestFiles.solidPng(new File(app.getFilesDir(), "still.png"), 16, 12, Color.YELLOW);
        WallpaperService.Engine engine = engineForStoredGif(0);
        // Removing bgColor and pointing uriGif at a PNG gives the engine a single still picture
        // and no background colour; the test then expects black outside the area.
        app.getSharedPreferences("kosiGifWallpaperSettings", 0).edit().remove("bgColor").putString("uriGif", Uri.fromFile(png).toString()).commit();
        EngineSurface surface = EngineSurface.attach(engine, false, 100, 80);
        MainLooper.idleUntil(() -> surface.framesPosted > 0);
        assertEquals(Color.YELLOW, surface.bitmap.getPixel(11, 11));
        assertEquals(Color.BLACK, surface.bitmap.getPixel(5, 5));
    }

    @Test
    public void theChosenRotationTurnsTheGifAboutItsAreasCentre() throws Exception {
        // 90 degrees about (18, 16) turns the 16x12 area 10..26 x 10..22 into 12..24 x 8..24
        EngineSurface surface = EngineSurface.attach(engineForStoredGif(90), false, 100, 80);
        MainLooper.idleUntil(() -> surface.framesPosted > 0);
        // (18, 9) lies above the unrotated area's top edge at 10 but inside the turned one, and
        // (11, 11) now falls left of the turned area's edge at 12, so a frame colour at the first
        // and magenta at the second show the turn.
        assertTrue(Set.of(Color.RED, Color.GREEN, Color.BLUE).contains(surface.bitmap.getPixel(18, 9)));
        assertEquals(Color.MAGENTA, surface.bitmap.getPixel(11, 11));
    }

    @Test
    public void aPreviewMarksItselfSoTheSettingsOpenNoSecondPicker() throws Exception {
        WallpaperService.Engine preview = engineForStoredGif(0);
        // PreviewState.active is static state that the settings screen also reads; attaching as a
        // preview raises it and onDestroy lowers it again.
        EngineSurface.attach(preview, true, 100, 80);
        assertTrue(PreviewState.active);
        preview.onDestroy();
        assertFalse(PreviewState.active);
    }
}
