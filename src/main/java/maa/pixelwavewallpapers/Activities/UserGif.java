package maa.pixelwavewallpapers.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.wallpaper.FileCopier;
import app.wallpaper.ImageLoader;
import app.wallpaper.MediaScanNotifier;
import app.wallpaper.SizedTarget;
import app.wallpaper.WallpaperFiles;

import com.bumptech.glide.Glide;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import maa.pixelwavewallpapers.GIFServices.Settings;
import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class UserGif extends AppCompatActivity {


    LiveButton setButton;

    final AppCompatActivity activity = this;

    public ArrayList<String> gifUris = null;
    public ArrayList<String> gifNames = null;
    Typeface devTypeface;
    ImageView imageView;
    String gifPath;
    Handler handler;

    /**
     * Copies a file using FileChannel.transferTo. Identical paths return true without touching the
     * file. An existing destination is deleted first, and any exception, such as a missing source,
     * is printed and reported as false.
     */
    public static boolean copyFile(String inputPath, String outputPath) {

        try {
            if (inputPath.equals(outputPath)) {
                return true;
            }
            File outFile = new File(outputPath);
            if (outFile.exists()) {
                outFile.delete();
            }
            FileInputStream fileInputStream = new FileInputStream(new File(inputPath));
            FileOutputStream fileOutputStream = new FileOutputStream(new File(outputPath));
            FileChannel inChannel = fileInputStream.getChannel();
            FileChannel outChannel = fileOutputStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            outChannel.close();
            inChannel.close();
            fileOutputStream.close();
            fileInputStream.close();
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }

    }

    /**
     * Builds a path such as <Pictures>/PixelGifWallpapers/<millis>.gif for extension "gif" and
     * creates the parent folders. The mkdirs result is not checked, so the path is returned
     * whether or not the folder could be made.
     */
    public String createGifFile(@NonNull String extension) {
        String filepath = String.format("%s/PixelGifWallpapers/%s.%s", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), String.valueOf(System.currentTimeMillis()), extension);


        // Ensure the directory exists
        File file = new File(filepath);
        File parentDir = file.getParentFile();
        parentDir.mkdirs();

        return filepath;
    }


    /**
     * Writes GIF bytes to a new file in the background, showing a non-cancelable loading dialog
     * meanwhile, then records the path and opens Settings.
     */
    public class GifSaveTask extends AsyncTask<byte[], Void, String> {


        final Dialog loadingDialog = new Dialog(UserGif.this);

        ImageView iconView;
        TextView titleView;


        /**
         * Uses only the first byte array. A folder that cannot be created, or a write IOException,
         * yields a null path, which onPostExecute reports as a failure.
         */
        @Override
        protected String doInBackground(byte[]... params) {
            String path = null;
            boolean couldMakeDir;
            byte[] imageData = params[0];
            // The millisecond timestamp makes the name unique for each save, e.g.
            // Pixel<millis>.gif.
            String fileName = "Pixel" + System.currentTimeMillis() + ".gif";
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            if (!dir.exists()) {
                couldMakeDir = dir.mkdirs();
            } else {
                couldMakeDir = true;
            }
            if (couldMakeDir) {
                File outFile = new File(dir, fileName);
                path = outFile.getAbsolutePath();
                try {
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));
                    bufferedOutputStream.write(imageData);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    path = null;
                }
                loadingDialog.dismiss();
            }
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadingDialog.dismiss();
            if (s == null) {
                Toast.makeText(getApplicationContext(), "Saving failed", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getApplicationContext(), "Done!", Toast.LENGTH_SHORT).show();

            // Store the saved path and open Settings
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("path", "file://" + s);
            editor.apply();


            Intent intent = new Intent(UserGif.this, Settings.class);
            startActivity(intent);


        }

        /**
         * Builds and shows the loading dialog on the UI thread before the background write begins.
         * The back key cancels it even though it is not cancelable by outside touch.
         */
        @SuppressLint("CheckResult")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconView = (ImageView) loadingDialog.findViewById(R.id.dialog_icon2);
            iconView.setImageResource(R.mipmap.gifs);
            titleView = (TextView) loadingDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(devTypeface);
            if (!isFinishing()) {
                loadingDialog.show();
            }
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });

        }

    }


    /**
     * Only request code 553 with RESULT_OK copies the temporary wallpaper file onto the wallpaper
     * file; a copy IOException is printed and no toast appears.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 553 && resultCode == RESULT_OK) {
            try {

                FileCopier.copyFile(WallpaperFiles.getTempWallpaperFile(getApplicationContext()), WallpaperFiles.getWallpaperFile(getApplicationContext(), false));
                Toast.makeText(getApplicationContext(), "Done !", Toast.LENGTH_SHORT).show();


            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Wrapping the base context routes this activity's view inflation through ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    /**
     * Copies the incoming GIF, displays the copy, and arms the set button to save it through
     * GifSaveTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_gif);


        imageView = findViewById(R.id.imageSelectTo);
        setButton = (LiveButton) findViewById(R.id.set);

        handler = new Handler();

        devTypeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        TextView textView = (TextView) findViewById(R.id.dev);
        textView.setTypeface(devTypeface);


        setButton.setTypeface(devTypeface);


        Intent intent = getIntent();
        gifPath = (String) intent.getSerializableExtra("imggif");
        String outPath = createGifFile("gif");
        // Only a successful copy gets a MediaScanNotifier for the new file.
        if (copyFile(gifPath, outPath)) {
            MediaScanNotifier mediaScanNotifier = new MediaScanNotifier(getApplicationContext(), outPath, null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }


        // The displayed image is the copy at outPath, not the original path from the intent.
        new ImageLoader().loadImage(outPath, getApplicationContext(), imageView);


        setButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View view) {

                // Requesting byte[] returns the encoded file bytes, so GifSaveTask writes the GIF
                // unchanged; disk cache ALL keeps both source and result data.
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.decode(GifDrawable.class)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(getApplicationContext())
                        .as(byte[].class)
                        .load(outPath)
                        .apply(options)
                        .into(new SizedTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] model, Transition<? super byte[]> transition) {
                                // Each delivered byte array starts a fresh task, since an
                                // AsyncTask instance can run only once.
                                new GifSaveTask().execute(model);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

            }
        });
    }
}
