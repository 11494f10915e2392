/*
 * Robolectric test for automatic wallpaper changing. WallpaperAutoChanger schedules unique work
 * that runs WallpaperChangeWorker, which sets the pictures of a folder as the system wallpaper in
 * turn and keeps the next index in "auto_change_next". The test writes two single-colour PNGs,
 * starts WorkManager, and checks the first scheduled run. It then picks the folder through
 * SelectFolderActivity and calls the worker directly with step() to advance the rotation.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.preference.Preference;
import android.widget.ListView;

import androidx.startup.AppInitializer;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkManagerInitializer;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executor;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Services.WallpaperChangeWorker;
import maa.pixelwavewallpapers.Utils.SelectFolderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAutoChangerTest {

    /**
     * Writes a 30x40 PNG of one colour, so any sampled wallpaper pixel, such as (5, 5), tells
     * which file was set.
     */
    private static File picture(File folder, String name, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ListenableWorker.Result step(Context context) {
        // Runnable::run executes on the calling thread, so both executors given to the worker run
        // synchronously and doWork() completes within this call.
        Executor now = Runnable::run;
        // The parameters are a fresh id, no input data, no tags, run attempt 1, and no progress or
        // foreground updater (the two nulls).
        return new WallpaperChangeWorker(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, now, new WorkManagerTaskExecutor(now),
                WorkerFactory.getDefaultWorkerFactory(), null, null)).doWork();
    }

    @Test
    public void aChosenFolderIsStoredAndItsPicturesBecomeTheWallpaperInTurn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Red goes in pixel1 and blue in pixel2, so the rotation starts with red.
        File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/pixelwave_wallpapers");
        saved.mkdirs();
        picture(saved, "pixel1.png", Color.RED);
        picture(saved, "pixel2.png", Color.BLUE);

        // what the manifest's start-up provider does when the app process starts on a phone
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(WorkManagerInitializer.class);
        WallpaperAutoChanger changer = Robolectric.buildActivity(WallpaperAutoChanger.class).setup().get();
        // the schedule's first run sets the first picture of the default folder
        WallpaperManager wallpapers = WallpaperManager.getInstance(changer);
        SharedPreferences prefs = changer.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A value of 1 after the first run means index 0, the red picture, was set and the blue
        // one comes next.
        MainLooper.idleUntil(() -> prefs.getInt("auto_change_next", 0) == 1);
        // Exactly one entry under WORK_NAME shows the schedule is unique and not queued twice.
        assertEquals(1, WorkManager.getInstance(changer).getWorkInfosForUniqueWork(WallpaperAutoChanger.WORK_NAME).get().size());
        assertEquals(Color.RED, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));

        // the folder setting opens the folder list; a chosen row stores the app's wallpaper folder
        Preference folder = changer.findPreference(changer.getString(R.string.preferences_folder_key));
        // Calling the click handler directly starts SelectFolderActivity for a result; that same
        // intent then builds the list activity, so it receives the same extras.
        changer.onPreferenceTreeClick(changer.getPreferenceScreen(), folder);
        Intent select = shadowOf(changer).getNextStartedActivityForResult().intent;
        SelectFolderActivity list = Robolectric.buildActivity(SelectFolderActivity.class, select).setup().get();
        ListView rows = list.getListView();
        assertTrue(rows.getAdapter().getCount() > 0);
        // Row 0 is expected to be the app's wallpaper folder. Clicking it must finish with
        // RESULT_OK and an intent that, once delivered to the changer, stores that folder's
        // absolute path under the folder key.
        shadowOf(rows).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(changer).receiveResult(select, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals(saved.getAbsolutePath(), prefs.getString(changer.getString(R.string.preferences_folder_key), null));

        // With the next index at 1, this run sets blue. The following run wraps back to index 0,
        // red, because the folder holds two pictures.
        assertEquals(ListenableWorker.Result.success(), step(changer));
        assertEquals(Color.BLUE, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
        step(changer);
        assertEquals(Color.RED, shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5));
    }
}
