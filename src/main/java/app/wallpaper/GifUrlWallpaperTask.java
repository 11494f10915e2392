/*
 * Downloads the GIF from the first URL through Glide on a background thread. On the UI thread it
 * copies the file to the temporary wallpaper file. It then saves the URL and speed in the private
 * "PIXEL" preferences and opens the live-wallpaper chooser with GIFWallpaperService preselected.
 * Download or copy failures end the task without saving settings or opening anything.
 */
package app.wallpaper;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;

import maa.pixelwavewallpapers.Services.GIFWallpaperService;

/**
 * Asynchronous task which downloads the GIF from the given URL, stores it into a file, saves the
 * GIF settings and opens the android service which will actually apply the GIF as the live wallpaper
 */

public class GifUrlWallpaperTask extends AsyncTask<String, Void, File> {
    @SuppressLint("StaticFieldLeak")
    private final AppCompatActivity activity;
    private String gifId;
    private String lastUrl;
    private float speed;

    public GifUrlWallpaperTask(AppCompatActivity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    protected File doInBackground(String... params) {
        // The URL also serves as the GIF id written to preferences in onPostExecute.
        lastUrl = gifId = params[0];
        try {
            // Integer.MIN_VALUE requests the original size, and get() blocks until the download
            // completes.
            return Glide.with(activity).downloadOnly().load(lastUrl).submit(Integer.MIN_VALUE,
                    Integer.MIN_VALUE).get();
        } catch (Exception e) {
            Log.w("SHARE", "Sharing " + lastUrl + " failed", e);
            // Returning null makes onPostExecute do nothing.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            try {
                // On IOException the method returns before the settings are saved, so old settings
                // stay in place.
                FileCopier.copyFile(result, WallpaperFiles.getTempWallpaperFile(activity));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            SharedPreferences sharedpref = activity.getSharedPreferences("PIXEL", Context.MODE_PRIVATE);

            // The settings are stored only after a successful copy; apply() updates memory at once
            // and writes to disk asynchronously.
            SharedPreferences.Editor editor = sharedpref.edit();
            editor.putString("GIF_ID", gifId);
            editor.putFloat("GIF_SPEED", speed);
            editor.apply();

            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, GIFWallpaperService.class));

            try {
                // The chooser's answer arrives in the activity's onActivityResult with request
                // code 553.
                activity.startActivityForResult(intent, 553);
            } catch (ActivityNotFoundException e) {
                // Shown when no activity handles the live-wallpaper change action.
                Toast.makeText(activity, "Sorry your device does not support GIFs as Liva Wallpaper", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
