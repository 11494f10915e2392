/*
 * Runs a full-screen sleep screen that shows one of three animated GIF backgrounds and loops an
 * audio file kept in a folder under the public Downloads directory. onCreate builds the views and
 * the single MediaPlayer, then calls loadBackground, which both swaps the GIF and either plays the
 * saved file through playMusic or starts DownloadTask to fetch it; the task hands the saved path
 * back to playMusic. Without storage permission the request goes out first, and a grant in
 * onRequestPermissionsResult starts the download. The same player is used by playMusic, the
 * play/pause toggle, onResume and the sleep timer, and is released in onDestroy. The sleep button
 * goes through the interstitial ad, whose callback opens the timer dialog that later stops
 * playback and closes the screen.
 */
package maa.pixelwavewallpapers.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import app.wallpaper.InterstitialAdManager;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;


public class Pixel_Sleeper extends Activity {

    ImageView background;
    LiveButton sleeperButton, changeButton;
    TextView loadingText;
    /**
     * Its label flips between PLAY and PAUSE in step with the playing flag.
     */
    LiveButton toggleButton;
    /**
     * Created in onCreate; onPause and onResume forward the lifecycle to it and guard against
     * null.
     */
    InterstitialAdManager adHelper;
    /**
     * One player for the activity's whole life, created in onCreate and released in onDestroy;
     * playMusic resets it before each new source.
     */
    MediaPlayer mediaPlayer;
    /**
     * Loaded once in onCreate and reused by showTimerDialog, so the dialog depends on onCreate
     * having run.
     */
    Typeface typeface;
    /**
     * trackIndex indexes musicUrls and wraps back to 0 past the last entry; playing is 1 while
     * playback is taken as running and 0 after a pause, and it starts at 1, so the first toggle
     * press pauses.
     */
    int trackIndex = 0,playing = 1;
    /**
     * Filled from the timer dialog's text; sleepMillis is the same span in milliseconds, used as
     * the Handler delay.
     */
    long sleepMinutes ;
    long sleepMillis  ;
    /**
     * Despite the name these are the GIF background addresses that loadBackground picks by
     * trackIndex.
     */
    private String[] musicUrls = {
            "https://i.imgur.com/TKXluDl.gif",
            "https://i.imgur.com/T1nMTtc.gif",
            "https://i.imgur.com/VsWFnnp.gif"
    };

    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made; otherwise the request uses code 1, which onRequestPermissionsResult checks.
     */
    private void requestWritePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(Pixel_Sleeper.this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Builds a fresh dialog on each call; AdCallback calls it from the same package once the ad
     * fails or closes.
     */
    final void showTimerDialog() {
        final Dialog dialog = new Dialog(this);
        // The title feature must be requested before setContentView, and the transparent window
        // background lets the layout's own shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.slpeer_timer);
        TextView textTitleDialog = dialog.findViewById(R.id.titledialog);
        TextView textTitlTimerOne = dialog.findViewById(R.id.titleone);
        TextView textDilogv2 = dialog.findViewById(R.id.textdilogv2);
        TextView textMinute = dialog.findViewById(R.id.minute);
        LiveButton buttonStart = dialog.findViewById(R.id.start);
        LiveButton buttonClose = dialog.findViewById(R.id.close);
        EditText editText = dialog.findViewById(R.id.editext);

        textDilogv2.setTypeface(typeface);
        textTitlTimerOne.setTypeface(typeface);
        textTitleDialog.setTypeface(typeface);
        textMinute.setTypeface(typeface);
        buttonStart.setTypeface(typeface);
        buttonClose.setTypeface(typeface);

        String title = "Sleep  Timer";
        textTitleDialog.setText(title);
        textTitlTimerOne.setText(title);
        String message = "I  want  to  turn  off  music  automatically  after  :";
        textDilogv2.setText(message);
        // Close only dismisses; no timer is posted.
        buttonClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        buttonStart.setOnClickListener(v -> {
            // The dialog closes before the input is checked, so on empty input the user has to
            // reopen it through the sleep button.
            dialog.dismiss();
            if (editText.getText().toString().isEmpty()) {
                Toast.makeText(Pixel_Sleeper.this, "field empty", Toast.LENGTH_SHORT).show();
            } else {
                //timerWorking
                sleepMinutes = Long.parseLong(editText.getText().toString());
                // Entering 30 gives 30 minutes, and TimeUnit turns that into 1,800,000 ms.
                sleepMillis = TimeUnit.MINUTES.toMillis(sleepMinutes);
                Toast.makeText(Pixel_Sleeper.this, "Timer started", Toast.LENGTH_SHORT).show();
                // The Handler is made during a click on the UI thread, so the delayed Runnable
                // also runs there, where finish and Toast may be called.
                Handler handler = new Handler();
                // Each Start press posts its own Runnable and none is cancelled here, so several
                // timers can be pending at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops playback before closing the screen; onDestroy then releases the
                        // player.
                        mediaPlayer.stop();
                        finish();
                        Toast.makeText(Pixel_Sleeper.this, "Time up ,Stop music", Toast.LENGTH_SHORT).show();
                    }
                }, sleepMillis);
            }
        });
    }

    /**
     * Runs from onCreate and on each change press, and since it also runs the audio step, each
     * background change goes through playMusic again when the file already exists, restarting the
     * track from the start.
     */
    @SuppressLint("CheckResult")
    public void loadBackground(int index) {
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        // The setters change requestOptions in place and their return value is dropped, which is
        // what the CheckResult suppression is for; all data is disk-cached and the GIF is drawn
        // untransformed.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontTransform();
        Glide.with(this)
                .asGif()
                .load(musicUrls[index])
                .apply(requestOptions)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {

                        // Returning false leaves Glide's default failure handling in place; the
                        // loading text stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Hides the loading text that the change button made visible; returning
                        // false lets Glide still set the drawable on the view.
                        loadingText.setVisibility(View.GONE);

                        return false;
                    }
                }).into(background);
        // From Marshmallow on, storage access is a runtime grant; below it the else branch runs
        // the same file steps with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermission()) {
                // Download music stuff
                File direct = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS)
                        + "/Pixelwave_Rain/");

                // extDir stays null when the folder neither exists nor can be created.
                boolean isDirectoryCreated = direct.exists();
                String extDir = null;
                if (!isDirectoryCreated) {
                    isDirectoryCreated = direct.mkdirs();
                }
                if (isDirectoryCreated) {
                    extDir = new File(direct, "pixelwave_rainy_music.mp3").getAbsolutePath();
                }
                // The name matches what DownloadTask writes, which is its second argument plus
                // ".mp3".
                boolean exists = new File(direct, "pixelwave_rainy_music.mp3").exists();
                if (exists) {
                    try {
                        playMusic(extDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // First argument is the source address, second the base file name.
                    new DownloadTask().execute("https://d2se4xoog9yknn.cloudfront.net/content/v2/rainrainoriginal.m4a", "pixelwave_rainy_music");
                }
            } else {
                // Nothing plays yet; a grant reported to onRequestPermissionsResult starts the
                // download instead.
                requestWritePermission();
            }
        } else {
            File direct = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
                    + "/Pixelwave_Rain/");

            boolean isDirectoryCreated = direct.exists();
            String extDir = null;
            if (!isDirectoryCreated) {
                isDirectoryCreated = direct.mkdirs();
            }
            if (isDirectoryCreated) {
                extDir = new File(direct, "pixelwave_rainy_music.mp3").getAbsolutePath();
            }
            boolean exists = new File(direct, "pixelwave_rainy_music.mp3").exists();
            if (exists) {
                try {
                    playMusic(extDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new DownloadTask().execute("https://d2se4xoog9yknn.cloudfront.net/content/v2/rainrainoriginal.m4a", "pixelwave_rainy_music");
            }
        }

    }

    /**
     * Reset, set source, prepare and start run in that order because a MediaPlayer accepts a new
     * source only from its idle state; prepare is synchronous on the calling thread, which is the
     * UI thread for both callers, and any failure is only printed.
     */
    public void playMusic(String extDir) {
        try {
            // A start() in onResume before the track was ready leaves the player in its error
            // state, so it is reset before the track is set.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(extDir);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Looping is set after start and applies to the playback already running.
            mediaPlayer.setLooping(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is applied before the layout is set.
        ScreenUtils.setFullScreen(this);
        setContentView(R.layout.activity_pixel__sleeper);
        background = findViewById(R.id.backgroud);
        changeButton = findViewById(R.id.changeback);
        sleeperButton = findViewById(R.id.sleeper);
        loadingText = findViewById(R.id.loading);
        toggleButton = findViewById(R.id.togglebutton);
        adHelper = new InterstitialAdManager(this);

        // Made before loadBackground, which may call playMusic at once when the file is already
        // saved.
        mediaPlayer = new MediaPlayer();
        typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        loadBackground(trackIndex);
        sleeperButton.setTypeface(typeface);
        changeButton.setTypeface(typeface);
        loadingText.setTypeface(typeface);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingText.setVisibility(View.VISIBLE);
                // With three URLs, pressing on index 2 gives 3, which is out of range, so the
                // index wraps to 0.
                trackIndex++;
                if (trackIndex >= musicUrls.length) {
                    trackIndex = 0;
                    loadBackground(0);
                }else {
                    loadBackground(trackIndex);
                }
            }
        });

        sleeperButton.setOnClickListener(v -> {
            // Show interstitial or fallback to timer
            showAdThenTimer(v);
        });
        toggleButton.setTypeface(typeface);
        toggleButton.setOnClickListener(this::togglePlayback);
    }

    /**
     * Decides by the playing flag, not by asking the player whether it is playing.
     */
    private void togglePlayback(View v) {
        if (playing == 1) {
            mediaPlayer.pause();
            toggleButton.setText("PLAY");
            playing = 0;
        } else {
            mediaPlayer.start();
            toggleButton.setText("PAUSE");
            playing = 1;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.onPause();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the one requestWritePermission sends.
        if (requestCode == 1) {
            // The results array can be empty when the request is interrupted, so its length is
            // checked first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("value", "Permission Granted, Now you can use local drive .");
                // DownloadTask itself skips fetching when the file already exists and still
                // returns its path for playback.
                new DownloadTask().execute("https://d2se4xoog9yknn.cloudfront.net/content/v2/rainrainoriginal.m4a", "pixelwave_rainy_music");
            } else {
                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The position is read before start and sought to again after it, so playback resumes
        // where it stopped.
        if (!mediaPlayer.isPlaying()) {
            int position = mediaPlayer.getCurrentPosition();
            mediaPlayer.start();
            mediaPlayer.seekTo(position);
        }
        if (adHelper != null) {
            adHelper.onResume();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        final Dialog progressDialog = new Dialog(Pixel_Sleeper.this);
        TextView titleView;
        ImageView iconView;
        /**
         * null means the download failed or the folder could not be made; onPostExecute reads this
         * field, which equals the returned value.
         */
        String distination = null;

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside touches cannot close it; only the back key can, through the key listener set
            // below.
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            iconView = progressDialog.findViewById(R.id.dialog_icon2);
            iconView.setImageResource(R.mipmap.sr);
            titleView = progressDialog.findViewById(R.id.titledialog);
            titleView.setText("Please wait until MP3 file is downloaded ...");

            progressDialog.show();
            // Cancelling the dialog only hides it; the download keeps running.
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> dismissOnBack(dialog, keyCode, event));
        }

        @Override
        protected String doInBackground(String... strings) {
            String fileName = strings[1];
            fileName = fileName + ".mp3";
            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
                    + "/Pixelwave_Rain/";
            File folder = new File(extStorageDirectory);
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            // If the folder cannot be created, distination stays null and onPostExecute reports
            // failure.
            if (success) {
                File outputFile = new File(folder, fileName);
                // The path is set before any download; a failed download clears it again.
                distination = outputFile.getAbsolutePath();
                // An existing file is reused as it is and its path returned without a download.
                if (!outputFile.exists()) {
                    try {
                        URL url = new URL(strings[0]);
                        URLConnection connection = url.openConnection();
                        connection.connect();

                        // The length reported by the server is the divisor for the percentage:
                        // 256,000 of 512,000 bytes read gives 50.
                        int lenghtOfFile = connection.getContentLength();

                        // download the file
                        InputStream input = new BufferedInputStream(url.openStream());
                        OutputStream output = new FileOutputStream(outputFile);
                        // The stream is copied in chunks of up to 1024 bytes until read returns
                        // -1.
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            publishProgress((int) (total * 100 / lenghtOfFile));
                            output.write(data, 0, count);
                        }
                        // Flush and close run only on the success path.
                        output.flush();
                        output.close();
                        input.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial file would be taken for the whole track by later loads.
                        outputFile.delete();
                        distination = null;
                    }
                }
            }

            return distination;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed whichever way the download ended.
            progressDialog.dismiss();
            if (distination == null) {
                Toast.makeText(getApplicationContext(), "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Done !", Toast.LENGTH_SHORT).show();
            playMusic(distination);
        }

        /**
         * Consumes the back key by cancelling the dialog; any other key is passed on.
         */
        private boolean dismissOnBack(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.cancel();
                return true;
            }
            return false;
        }

    }

    /**
     * Used only on Marshmallow and later, from loadBackground.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The view argument is unused; the timer dialog opens only through AdCallback.
     */
    private void showAdThenTimer(View view) {
        adHelper.showInterstitial(new AdCallback(this));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so view inflation passes through its interceptors;
        // this has to happen here, before any view is inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onDestroy() {
        // After release the player cannot be used again.
        super.onDestroy();
        // Back leaves the screen here, and the track stops with it.
        mediaPlayer.release();
    }
}
