/*
 * The square-wave mosaic engine is tested on a 96x64 EngineSurface. It must keep posting frames
 * and save its cell grid as text in the "mosaic_pattern" preferences when its surface goes or the
 * device shuts down. The next engine must start from that saved grid. The square-size and
 * black-and-white settings, changed through the settings activity named in the wallpaper's
 * description, must reach a running engine, and a touch must lighten the touched square. The grid
 * text holds rows split by ";" and cells split by ",".
 */
package maa.pixelwavewallpapers.SquareWave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.EngineSurface;
import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class PixelWallpaperServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WallpaperService.Engine engine() {
        // Each call builds a fresh service and engine, so two engines in one test share only the
        // preferences.
        return Robolectric.buildService(PixelWallpaperService.class).create().get().onCreateEngine();
    }

    private String savedCells() {
        // This returns null until some engine has saved a grid.
        return app.getSharedPreferences("mosaic_pattern", Context.MODE_PRIVATE).getString("cells", null);
    }

    @Test
    public void theMosaicAnimatesFrameAfterFrameAndItsGridIsSavedAndRestored() throws Exception {
        WallpaperService.Engine first = engine();
        EngineSurface surface = EngineSurface.attach(first, false, 96, 64);
        int drawn = surface.framesPosted;
        // The engine must post more than five frames beyond those drawn during attach, which shows
        // it keeps animating on its own.
        MainLooper.idleUntil(() -> surface.framesPosted > drawn + 5);
        // Destroying the surface is what writes the grid.
        first.onSurfaceDestroyed(surface);
        String saved = savedCells();
        assertNotNull(saved);
        // the grid covers the whole display (320x470 here) in 8 px cells: 59 rows of 40
        assertEquals(59, saved.split(";").length);
        assertEquals(40, saved.split(";")[0].split(",").length);
        // the surface can come back and go again
        first.onSurfaceCreated(surface);
        first.onSurfaceDestroyed(surface);

        // the next engine starts from the saved grid: destroyed before a frame, it saves it unchanged
        WallpaperService.Engine next = engine();
        EngineSurface again = EngineSurface.attach(next, false, 96, 64);
        next.onSurfaceDestroyed(again);
        assertEquals(saved, savedCells());
    }

    @Test
    public void aShutdownSavesTheGridAndBlackAndWhiteDrawsGrey() throws Exception {
        // The setting is committed before the engine is built, so its first frames are already
        // grey.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_black_white", true).commit();
        WallpaperService.Engine engine = engine();
        EngineSurface surface = EngineSurface.attach(engine, false, 96, 64);
        MainLooper.idleUntil(() -> surface.framesPosted > 3);
        // Pixel (4, 4) lies inside the first square. Grey means equal red, green and blue.
        assertTrue(grey(surface.bitmap.getPixel(4, 4)));

        app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
        // The grid is only saved once the shutdown broadcast is received, so the test waits for
        // it.
        MainLooper.idleUntil(() -> savedCells() != null);
    }

    private static boolean grey(int pixel) {
        return Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    @Test
    public void thePickersSettingsScreenChangesTheRunningMosaicsSquaresAndColours() throws Exception {
        WallpaperService.Engine engine = engine();
        EngineSurface surface = EngineSurface.attach(engine, false, 96, 64);
        MainLooper.idleUntil(() -> surface.framesPosted > 1);
        // 8 px squares, each with a 1 px black gap: column 7 is a gap
        assertEquals(Color.BLACK, surface.bitmap.getPixel(7, 4));

        // the picker finds the settings screen in the service's wallpaper description
        Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setClass(app, PixelWallpaperService.class);
        // Resolving with GET_META_DATA gives WallpaperInfo the service's wallpaper description to
        // parse, and getSettingsActivity returns the class name found there.
        WallpaperInfo info = new WallpaperInfo(app, app.getPackageManager().resolveService(service, PackageManager.GET_META_DATA));
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(Activity.class)).setup().get();
        ((ListPreference) settings.findPreference("pref_pixel")).setValue("16");
        ((CheckBoxPreference) settings.findPreference("pref_black_white")).setChecked(true);
        // With 16 px squares, column 7 falls inside a square, so it is no longer black and must
        // now be grey.
        MainLooper.idleUntil(() -> surface.bitmap.getPixel(7, 4) != Color.BLACK && grey(surface.bitmap.getPixel(7, 4)));
        // With a 16 px pitch the gap moves to the square's last column, 15.
        assertEquals(Color.BLACK, surface.bitmap.getPixel(15, 4));
    }

    @Test
    public void aTouchReachesTheEngineAndLightensTheTouchedSquare() throws Exception {
        WallpaperService.Engine engine = engine();
        EngineSurface surface = EngineSurface.attach(engine, false, 96, 64);
        MainLooper.idleUntil(() -> surface.framesPosted > 1);
        int before = surface.bitmap.getPixel(20, 20);
        // This fails if the engine never made its window touchable, because the touch is then not
        // handed on.
        assertTrue(EngineSurface.touch(engine, 20, 20));
        // the default touch preset adds 25 to each channel, at most 255
        int after = surface.bitmap.getPixel(20, 20);
        // For example, a channel at 240 becomes min(255, 265) = 255, while one at 100 becomes 125.
        assertEquals(Color.rgb(Math.min(255, Color.red(before) + 25), Math.min(255, Color.green(before) + 25),
                Math.min(255, Color.blue(before) + 25)), after);
    }
}
