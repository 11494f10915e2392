/*
 * Lets the user mark a crop rectangle over a GIF whose path comes in the imggif extra, then on
 * save crops every decoded frame to that rectangle and re-encodes the frames into GIF bytes off
 * the UI thread. GIFCropper reports box changes into four edge fields, which are clamped against
 * the GIF's size read once in onCreate. The save handler cuts each frame with Bitmap.createBitmap
 * and passes the list to GifEncodeTask, whose result goes to GifBytesWallpaperTask. The path
 * helpers build crop_<name>.<ext> file names under an app-specific external directory, falling
 * back to the public Pictures directory.
 */
package maa.pixelwavewallpapers.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.waynejo.androidndkgif.GifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.CropBox;
import maa.pixelwavewallpapers.Utils.GIFCropper;
import maa.pixelwavewallpapers.Utils.GifMovieView;

import app.wallpaper.GifBytesWallpaperTask;
import wallpaper.GifUtils;

public class CropActivity extends AppCompatActivity {

    Button saveButton;

    private String gifPath;
    final AppCompatActivity activityRef = this;
    public ArrayList<String> imagePaths = null;
    public ArrayList<String> gifPaths = null;
    private Bitmap currentBitmap;
    private int cropLeft;
    private int cropTop;
    private int cropRight;
    private int cropBottom;
    String outputPath;
    int frameIndex = 0;
    ArrayList<Bitmap> frames = new ArrayList<>();

    /**
     * Joins the crop directory with crop_<fileName>.<extension>, so fileName "0" and extension
     * "gif" under /dir give /dir/crop_0.gif. If resolving the directory throws, the public
     * Pictures directory is used instead. The parent directory is then created, and the result of
     * mkdirs is ignored, so a directory that already exists is fine.
     */
    private String buildCropPath(String fileName, String extension) {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String output;
        try {
            output = String.format("%s/crop_%s.%s", getCropDirectory(this), fileName, extension);
        } catch (Exception e) {
            output = String.format("%s/crop_%s.%s",
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
                    fileName, extension);
            e.printStackTrace();
        }

        if (output != null) {
            new File(output).getParentFile().mkdirs();
        }

        return output;
    }

    /**
     * Tries the app's external cache directory and then its external files directory, both of
     * which the platform returns as null when external storage is not available. Only when both
     * are null does it return a pixelwavewalls folder under the public Pictures directory, without
     * creating that folder.
     */
    public static File getCropDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir != null) {
            return dir;
        }
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/pixelwavewalls")
                .getAbsolutePath());
    }

    /**
     * With index 0 the candidate is crop_0.gif; if that equals the source path, crop_0_cropped.gif
     * is returned instead.
     */
    public String resolveOutputPath(String gifPath, int index) {
        String output = buildGifPath(index);
        // Avoid overwriting the source file
        if (gifPath.equals(output)) {
            return buildCropPath(String.valueOf(index) + "_cropped", "gif");
        }
        return output;
    }

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        saveButton = (Button) findViewById(R.id.save);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        saveButton.setTypeface(typeface);
        gifPath = (String) getIntent().getSerializableExtra("imggif");
        GIFCropper gifCropper = (GIFCropper) findViewById(R.id.CropView);
        gifCropper.setBoxType(1);
        gifCropper.loadGif(this, gifPath, new GifMovieView.MovieListener() {
            @Override
            public void onMovieFrame() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        // Read once from the file and captured by the listener below for clamping.
        final Point imageSize = GifUtils.getSize(gifPath);
        gifCropper.setOnCropBoxChangedListener(new GIFCropper.CropBoxChangeListener() {
            @Override
            public void onCropBoxChanged(CropBox cropBox) {
                cropLeft = cropBox.getLeft();
                cropTop = cropBox.getTop();
                cropRight = cropBox.getRight();
                cropBottom = cropBox.getBottom();
                // Clamp the crop box to the GIF's size
                if (cropRight + 1 >= imageSize.x) {
                    // An edge within one pixel of the far side snaps to the full size: with width
                    // 320 and right at 319, cropRight becomes 320, so the crop width cropRight -
                    // cropLeft reaches the last column while left plus width stays within 320.
                    cropRight = imageSize.x;
                }
                if (cropBottom + 1 >= imageSize.y) {
                    cropBottom = imageSize.y;
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GIFCropper cropView = findViewById(R.id.CropView);
                cropView.getCropRect();
                outputPath = resolveOutputPath(gifPath, frameIndex);
                GifDecoder gifDecoder = new GifDecoder();
                // A new list per click keeps frames from an earlier save out of this one.
                frames = new ArrayList<>();
                // If the decoder cannot load the file, no frames are added and an empty list is
                // still encoded. Each crop uses the latest edges from the listener, which must
                // have fired at least once: with all four at their initial 0, width and height are
                // 0, and createBitmap rejects that.
                if (gifDecoder.load(gifPath)) {
                    for (int index = 0; index < gifDecoder.frameNum(); index++) {
                        Bitmap frame = gifDecoder.frame(index);
                        currentBitmap = Bitmap.createBitmap(frame, cropLeft, cropTop, cropRight - cropLeft, cropBottom - cropTop);
                        frames.add(currentBitmap);
                    }
                }
                new GifEncodeTask().execute(frames);
            }
        });
    }

    private String buildGifPath(int index) {
        return buildCropPath(String.valueOf(index), "gif");
    }

    @SuppressLint("StaticFieldLeak")
    public class GifEncodeTask extends AsyncTask<ArrayList<Bitmap>, Void, byte[]> {
        /**
         * Built when the task is constructed, which happens on the UI thread in the click handler,
         * with the activity as its context.
         */
        final Dialog loadingDialog = new Dialog(CropActivity.this);
        TextView titleView;

        @SafeVarargs
        @Override
        protected final byte[] doInBackground(ArrayList<Bitmap>... param) {
            ArrayList<Bitmap> bitmapFrames = param[0];
            ByteArrayOutputStream gifEncodeOutputStream = new ByteArrayOutputStream();

            AnimatedGifWriter gifEncoder = new AnimatedGifWriter();
            gifEncoder.setDelay(10);
            gifEncoder.setQuality(100);
            gifEncoder.start(gifEncodeOutputStream);
            for (Bitmap bitmap : bitmapFrames) {
                gifEncoder.addFrame(bitmap);
            }
            gifEncoder.finish();

            return gifEncodeOutputStream.toByteArray();
        }

        /**
         * Runs on the UI thread: it passes the bytes to GifBytesWallpaperTask along with
         * activityRef, then closes the loading dialog and shows a short toast.
         */
        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            new GifBytesWallpaperTask(activityRef, 1.0f).execute(bytes);
            loadingDialog.dismiss();
            Toast.makeText(getApplicationContext(), "done!", Toast.LENGTH_SHORT).show();
        }

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            titleView = loadingDialog.findViewById(R.id.titledialog);
            loadingDialog.show();
            // Although the dialog is not cancelable, this key listener cancels it on back, so the
            // user can close it while encoding continues; the later dismiss in onPostExecute then
            // finds no dialog showing.
            loadingDialog.setOnKeyListener((di, i, event) -> {
                if (i == KeyEvent.KEYCODE_BACK) {
                    di.cancel();
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }
}
