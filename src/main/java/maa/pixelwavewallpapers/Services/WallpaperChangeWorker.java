/*
 * Runs once per period under WorkManager. It reads the chosen folder path from the "preferences"
 * shared preferences and lists the folder's images with SelectFolderActivity.imageFilter. It then
 * decodes the next image at screen size and sets it through WallpaperManager. The position to use
 * next is kept in the same preferences under auto_change_next.
 */
package maa.pixelwavewallpapers.Services;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.wallpaper.BitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.SelectFolderActivity;

/**
 * One step of the wallpaper auto changer: sets the next picture of the chosen folder, in name
 * order, as the wallpaper, starting again after the last one.
 */
public class WallpaperChangeWorker extends Worker {

    public WallpaperChangeWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String folder = prefs.getString(context.getString(R.string.preferences_folder_key), null);
        File[] pictures = folder == null ? null : new File(folder).listFiles(SelectFolderActivity.imageFilter);
        // No folder chosen, a folder that cannot be listed (listFiles returns null) or one without
        // images all count as success. The schedule goes on and tries again next period.
        if (pictures == null || pictures.length == 0) return Result.success();
        // listFiles gives no fixed order, so sorting by pathname keeps the turn order stable
        // between runs.
        Arrays.sort(pictures);
        // The modulo keeps the index in range even after pictures are removed: a stored 7 with 5
        // pictures picks index 2.
        int next = prefs.getInt("auto_change_next", 0) % pictures.length;
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        Bitmap picture = BitmapUtil.decodeSampledBitmap(screen.widthPixels, screen.widthPixels * screen.heightPixels,
                pictures[next].getAbsolutePath(), null);
        // A picture that does not decode ends this run as failure without advancing the counter.
        if (picture == null) return Result.failure();
        try {
            WallpaperManager.getInstance(context).setBitmap(picture);
        } catch (IOException e) {
            // A failed setBitmap asks WorkManager to retry this run. The counter is not advanced,
            // so the same picture is tried again.
            return Result.retry();
        }
        // next + 1 is at most pictures.length, so the stored value never grows past the folder
        // size, and the modulo wraps it to 0 after the last picture. With 5 pictures, index 4
        // stores 5, which becomes 0 on the next run.
        prefs.edit().putInt("auto_change_next", next + 1).apply();
        return Result.success();
    }
}
