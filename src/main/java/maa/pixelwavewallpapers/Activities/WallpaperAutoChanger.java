/*
 * Settings screen of the auto changer that also makes sure the periodic wallpaper work is
 * scheduled each time the screen opens. Opening it enqueues WallpaperChangeWorker under one unique
 * name. Tapping the folder preference opens SelectFolderActivity for a result.
 */
package maa.pixelwavewallpapers.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Services.WallpaperChangeWorker;
import maa.pixelwavewallpapers.Utils.SelectFolderActivity;
import maa.pixelwavewallpapers.Utils.SettingsActivity;

/**
 * The wallpaper auto changer: its settings screen, where the folder is chosen, and the schedule
 * that sets the folder's pictures as the wallpaper in turn, every 15 minutes.
 */
public class WallpaperAutoChanger extends SettingsActivity {
    public static final String WORK_NAME = "wallpaper_auto_changer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KEEP leaves an existing schedule with this name untouched, so reopening the screen
        // neither adds a second job nor restarts the 15-minute period. Fifteen minutes is also the
        // shortest period WorkManager allows for periodic work.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(WallpaperChangeWorker.class, 15, TimeUnit.MINUTES).build());
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference) {
        // Only the folder preference is taken over here, and returning true marks its click as
        // handled. Every other key goes to the default handling.
        if (getString(R.string.preferences_folder_key).equals(preference.getKey())) {
            // Request code 1 identifies the folder pick when its result is delivered.
            startActivityForResult(new Intent(this, SelectFolderActivity.class), 1);
            return true;
        }
        return super.onPreferenceTreeClick(screen, preference);
    }
}
