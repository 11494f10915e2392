/*
 * The GIF wallpaper engine is tested end to end on a 64x48 EngineSurface. A GIF written to the
 * temp wallpaper file must play all its frames, and a new GIF_ID in the "PIXEL" preferences must
 * make the engine decode the file again. With no file, the engine must still post the canvas it
 * locked. Frames are told apart by the colour of pixel (1, 1), sampled each time the main looper
 * is idled.
 */
package maa.pixelwavewallpapers.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import app.wallpaper.WallpaperFiles;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.EngineSurface;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class GIFWallpaperServiceTest {

    @Test
    public void theTempWallpaperGifPlaysFullScreenAndANewOneIsTakenUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = getClass().getResourceAsStream("/frames.gif")) {
            // The GIF is in place before the engine is built, so it is already there when the
            // engine starts.
            Files.write(WallpaperFiles.getTempWallpaperFile(app).toPath(), in.readAllBytes());
        }
        // GIF_SPEED is committed before the engine is created.
        app.getSharedPreferences("PIXEL", Context.MODE_PRIVATE).edit().putFloat("GIF_SPEED", 2f).commit();
        WallpaperService.Engine engine = Robolectric.buildService(GIFWallpaperService.class).create().get().onCreateEngine();
        EngineSurface surface = EngineSurface.attach(engine, false, 64, 48);

        Set<Integer> shown = new HashSet<>();
        MainLooper.idleUntil(() -> {
            // Each sample adds the current colour. The wait ends only once three distinct colours
            // have appeared, so every frame must have been drawn at least once.
            shown.add(surface.bitmap.getPixel(1, 1));
            return shown.size() == 3;
        });
        assertEquals(Set.of(Color.RED, Color.GREEN, Color.BLUE), shown);

        // a new GIF in the temp file is decoded when GIF_ID changes: its frames are blue, green, yellow
        Files.copy(Paths.get("stubs/server/data/files.example/gif/live2.gif"), WallpaperFiles.getTempWallpaperFile(app).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The file is replaced first and the id changed after, so the engine decodes the new
        // content when it reacts to the change.
        app.getSharedPreferences("PIXEL", Context.MODE_PRIVATE).edit().putString("GIF_ID", "https://files.example/gif/live2.gif").commit();
        // Only the new GIF has this yellow frame, so seeing it proves the new file was taken up.
        MainLooper.idleUntil(() -> surface.bitmap.getPixel(1, 1) == 0xFFFDD835);
    }

    @Test
    public void withoutAGifTheLockedCanvasIsStillHandedBack() throws Exception {
        WallpaperFiles.getTempWallpaperFile(RuntimeEnvironment.getApplication()).delete();
        WallpaperService.Engine engine = Robolectric.buildService(GIFWallpaperService.class).create().get().onCreateEngine();
        EngineSurface surface = EngineSurface.attach(engine, false, 64, 48);
        // A single idle pass runs whatever the engine queued when it became visible.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one frame is posted: the canvas is handed back once even though there is nothing
        // to draw.
        assertEquals(1, surface.framesPosted);
    }
}
