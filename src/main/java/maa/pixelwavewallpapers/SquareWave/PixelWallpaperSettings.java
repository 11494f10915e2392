/*
 * Preference screen for the square wave, built from R.xml.pixel_wallpaper_settings, with its views
 * inflated through ViewPump.
 */
package maa.pixelwavewallpapers.SquareWave;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.pixelwavewallpapers.R;

/**
 * The square wave's settings, opened from the live wallpaper picker. They are kept in the default
 * shared preferences, where PixelWallpaperService reads them and follows each change.
 */
@SuppressLint("ExportedPreferenceActivity")
public class PixelWallpaperSettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pixel_wallpaper_settings);
    }

    @Override
    protected void attachBaseContext(Context ctx) {
        // Wrapping the base context routes this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(ctx));
    }
}
