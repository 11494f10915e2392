/*
 * Glide's download-only request runs on a background thread and turns the first byte array into a
 * cached file. On the UI thread that file is copied to the temporary wallpaper file. The
 * live-wallpaper chooser is then opened with GIFWallpaperService preselected. A failed download or
 * copy ends the task silently.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import maa.pixelwavewallpapers.Services.GIFWallpaperService;

/**
 * Asynchronous task which stores the given GIF data into a file and
 * opens the android service which will actually apply the GIF as the live wallpaper
 */

public class GifBytesWallpaperTask extends AsyncTask<byte[], Void, File> {
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    private byte[] gifData;
    private byte[] lastData;
    private float speed;

    public GifBytesWallpaperTask(Activity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    protected File doInBackground(byte[]... params) {
        // Only the first array is used; any further arguments are ignored.
        lastData = gifData = params[0];
        try {
            // Integer.MIN_VALUE in both dimensions is Glide's original-size marker. get() blocks
            // this background thread until the file is ready.
            return Glide.with(activity).downloadOnly().load(lastData).submit(Integer.MIN_VALUE,
                    Integer.MIN_VALUE).get();
        } catch (Exception e) {
            Log.w("SHARE", "Sharing " + lastData + " failed", e);
            // A null result makes onPostExecute skip both the copy and the chooser.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            try {
                // The copy finishes before the chooser is opened; on IOException the method
                // returns and no chooser appears.
                FileCopier.copyFile(result, WallpaperFiles.getTempWallpaperFile(activity));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, GIFWallpaperService.class));

            try {
                // The outcome comes back to the activity's onActivityResult under request code
                // 553.
                activity.startActivityForResult(intent, 553);
            } catch (ActivityNotFoundException e) {
                // Devices without a live-wallpaper chooser throw here, and the user gets a short
                // toast instead.
                Toast.makeText(activity, "Sorry your device does not support GIFs as Liva Wallpaper", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
