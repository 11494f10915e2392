/*
 * Runs an image editor screen in which the user picks a picture, applies one pixel-art style
 * effect at a time, and then saves it, sets it as something through another app, or shares it.
 * onCreate calls bindViews and then wires every button and seek bar. The picker result decodes the
 * chosen image into originalBitmap and reveals the filter and button layouts. Each effect starts
 * again from originalBitmap, puts its output in currentBitmap and photoView, and marks its own
 * button with the clicked drawable, so effects replace one another rather than stack. The cga,
 * crosshatch, scccc and Done actions first pass through InterstitialAdManager.showInterstitial,
 * while saving, set-as and sharing run as AsyncTask subclasses over currentBitmap, with storage
 * permission answers returning through request codes 1 and 2.
 */
package maa.pixelwavewallpapers.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;


import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import maa.pixelwavewallpapers.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import ru.katso.livebutton.LiveButton;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import app.wallpaper.InterstitialAdManager;
import asciiart.AsciiImageConverter;
import asciiart.OnBitmapTaskListener;
import com.jeroenmols.legofy.Legofy;
import effects.DitherFilter;
import effects.MacFilter;
import io.uuddlrlrba.closepixelate.Pixelate;
import io.uuddlrlrba.closepixelate.PixelateLayer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import mosaic.MosaicBuilder;
import mosaic.OnRenderListener;


/**
 * Holds the editor's shared state in fields, and nearly every handler works through them.
 * originalBitmap is the input to every effect and currentBitmap is the output the export tasks
 * read. The inner AsyncTask classes are non-static, so they reach these fields and the activity's
 * dialogs, fonts and views directly.
 */
public class Editor_Page extends AppCompatActivity {

    /**
     * pixelSeekBar supplies the pixel size for MosaicBuilder, ditherSeekBar supplies the target
     * width for the dither effect, and legoSeekBar supplies the brick count, with its maximum set
     * to 40 in onCreate. Every handler leaves at most one of the three visible, and only the
     * original, dither and lego buttons ever make one visible.
     */
    android.widget.SeekBar pixelSeekBar, ditherSeekBar, legoSeekBar;
    /**
     * Last progress values read from the lego and dither bars. applyEffectProgress and
     * applyDitherProgress overwrite them before each use, so they only ever mirror the bars.
     */
    private int seekValue, ditherValue;
    /**
     * Pixel size most recently read from pixelSeekBar and handed to MosaicBuilder in
     * applyProgressAsync.
     */
    int progressValue;
    LiveButton pickButton, doneButton;
    TextView devText;
    /**
     * Effect selector buttons. In each click handler the chosen button gets R.drawable.clicked and
     * the others get R.drawable.click, which gives a one-of-many selection look with no separate
     * selection field to keep in sync.
     */
    ImageView originalButton, ddcButton, sccccButton, sddcButton, ccccButton, asciiButton,
            ddsButton, ssccButton, scddButton, sddButton, macButton, cgaButton,
            gameboyButton, crosshatchButton, halftoneButton, legoButton, ditherButton, backButton;
    /**
     * originalBitmap is set only in onActivityResult and is never reassigned by an effect.
     * currentBitmap is overwritten by every effect and is what SaveTask, SetAsTask and ShareTask
     * receive.
     */
    Bitmap originalBitmap, currentBitmap;
    /**
     * Zoomable view for the working image. Handlers read its supplementary matrix before swapping
     * the bitmap and write it back afterwards, so the user's zoom and pan carry over to the new
     * image.
     */
    PhotoView photoView;
    /**
     * Both layouts are made visible in onActivityResult once a picture has been picked, which is
     * what reveals the effect controls.
     */
    LinearLayout buttonLayout;
    RelativeLayout filtersLayout;
    Typeface arcadeFont;
    /**
     * Replaced with a new GPUImage on each CGA, crosshatch or halftone run, so only the most
     * recent processor is kept here.
     */
    GPUImage filterProcessor;
    private static final String logTag = MainActivity.class.getSimpleName();
    /**
     * Gates the cga, crosshatch, scccc and Done actions: each passes a callback to
     * showInterstitial, and the actual work happens in that callback.
     */
    private InterstitialAdManager adManager;

    private float lastBrightness = 0f;
    private float lastContrast = 1f;
    private int pendingDelay = 500;

    /**
     * Reached from the save path on API 23 and above when the permission is missing. If Android
     * says a rationale should be shown, only a long toast appears and no request is made, so the
     * user must grant the permission in settings before saving can start.
     */
    private void requestStoragePermissionForLoad() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {

            // Request code 1 sends the answer to case 1 of onRequestPermissionsResult, which
            // starts SaveTask once the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
    }

    /**
     * Reached from onSetAsClicked on API 23 and above when the permission is missing. The
     * rationale branch only shows a toast, as in the load variant, while the other branch asks for
     * the permission.
     */
    private void requestStoragePermissionForSave() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {

            // Request code 2 sends the answer to case 2 of onRequestPermissionsResult, which
            // starts SetAsTask.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
        }
    }

    /**
     * Key listener for the done dialog. Back cancels the dialog and returns true so the event goes
     * no further. Every other key returns false and keeps its default handling.
     */
    private static boolean onDialogKey (DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            return true;
        }
        return false;
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted at runtime. onSaveClicked uses it on API 23
     * and above to choose between saving right away and asking for the permission.
     */
    private boolean isWriteStorageGranted() {


        return androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same permission check, used by onSetAsClicked to choose between starting SetAsTask and
     * asking with request code 2.
     */
    private boolean isStorageAccessAllowed() {

        return androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Hands EditorCgaAdListener, built with this activity, to the ad manager. Nothing here applies
     * a filter; what happens after the interstitial is up to that listener.
     */
    private void onCgaClicked(View v) {
        adManager.showInterstitial(new EditorCgaAdListener(this));
    }

    /**
     * Done does not open the export dialog itself; it passes EditorPostAdListener, built with this
     * activity, to the ad manager.
     */
    private void onDoneClicked(View v) {
        adManager.showInterstitial(new EditorPostAdListener(this));
    }

    /**
     * The dialog is dismissed before any branch runs, so a permission prompt or loading dialog
     * never sits on top of it. On API 23 and above SetAsTask starts only if the permission is
     * already granted; otherwise the request's answer starts it later through case 2. Below API 23
     * the task starts at once with currentBitmap.
     */
    private void onSetAsClicked(Dialog dialog, View v) {
        dialog.dismiss();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isStorageAccessAllowed()) {
                new SetAsTask().execute(currentBitmap);
            }else {
                requestStoragePermissionForSave();
            }
        } else {
            new SetAsTask().execute(currentBitmap);
        }
    }

    /**
     * Picks the save route by API level. Every level falls into exactly one branch: 19 and below
     * saves directly, 20 to 22 saves directly, and 23 and above saves only when the permission is
     * granted, otherwise asking with request code 1. For example, level 21 fails the first two
     * tests and saves through the last branch, while level 26 checks the permission first.
     */
    private void onSaveClicked(Dialog dialog, View v) {
        dialog.dismiss();

        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= Build.VERSION_CODES.KITKAT) {
            new SaveTask().execute(currentBitmap);

        } else if (sdkVersion >= Build.VERSION_CODES.M) {
            if (isWriteStorageGranted()) {
                new SaveTask().execute(currentBitmap);
            } else {
                requestStoragePermissionForLoad();
            }
        } else if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH && sdkVersion < Build.VERSION_CODES.M) {
            new SaveTask().execute(currentBitmap);

        }
    }

    /**
     * Share goes straight to ShareTask with no permission check, because that task writes only
     * into the app's external cache directory.
     */
    private void onShareClicked(Dialog dialog, View v) {
        dialog.dismiss();
        new ShareTask().execute(currentBitmap);
    }

    /**
     * Builds the export dialog from done_dialog with no title, a transparent background and
     * centred gravity. The three LiveButtons send currentBitmap to the save, set-as and share
     * handlers. Each of those dismisses this dialog before starting its task. Back is handled by
     * onDialogKey.
     */
    final void showDoneDialog() {
        Dialog dialog = new Dialog(Editor_Page.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so back or a touch outside closes the dialog without exporting anything.
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(R.layout.done_dialog);
        TextView text = dialog.findViewById(R.id.textset);
        TextView titleDialog = dialog.findViewById(R.id.titledialog);
        LiveButton saveButton = dialog.findViewById(R.id.save);
        LiveButton setAsButton = dialog.findViewById(R.id.setas);
        LiveButton shareButton = dialog.findViewById(R.id.share);
        setAsButton.setTypeface(arcadeFont);
        shareButton.setTypeface(arcadeFont);
        saveButton.setTypeface(arcadeFont);
        titleDialog.setTypeface(arcadeFont);
        text.setTypeface(arcadeFont);
        // Every single space in the qst string becomes two, so "save it now" is shown as "save  it
        // now" in the arcade font.
        text.setText(getResources().getString(R.string.qst).replace(" ", "  "));
        setAsButton.setOnClickListener(v -> onSetAsClicked(dialog, v));

        // Showing a dialog on an activity that is finishing can fail, so the show call is skipped
        // in that case. The remaining listener setup still runs either way.
        if (!isFinishing()) {
            dialog.show();
        }

        // Listeners can be attached after show because the dialog looks them up only when a key or
        // click arrives.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> onDialogKey(dialog1, keyCode, event));
        saveButton.setOnClickListener(v -> onSaveClicked(dialog, v));
        shareButton.setOnClickListener(v -> onShareClicked(dialog, v));
    }

    /**
     * Writes currentBitmap as a PNG into a public Pictures subfolder. onPreExecute runs on the UI
     * thread and shows a loading dialog with an animated GIF. doInBackground writes the file, asks
     * the media scanner to index it, and returns its path, or null if anything failed.
     * onPostExecute reports the outcome in a toast and closes the dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Bitmap, Void, String> {


        /**
         * Created when the task object is built, so each task instance owns its own loading dialog
         * and no dialog is shared between runs.
         */
        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconDialog, progressImage;
        TextView titledialog;
        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setCancelable(false) blocks the default back and outside-touch dismissal. The key
            // listener below still cancels on back, so back remains the only way for the user to
            // close it early.
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconDialog = loadingDialog.findViewById(R.id.dialog_icon2);
            iconDialog.setImageResource(R.mipmap.sr);
            titledialog = loadingDialog.findViewById(R.id.titledialog);
            titledialog.setTypeface(arcadeFont);
            progressImage = loadingDialog.findViewById(R.id.progressImage);
            // Glide plays the loading GIF into progressImage with disk caching of all sources. It
            // is tied to the application context, so the load is not bound to this dialog's
            // lifecycle.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(options)
                    .into(progressImage);
            loadingDialog.show();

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

        @Override
        protected String doInBackground(Bitmap... arg0) {
            // Only the first argument is used; callers always pass exactly one bitmap,
            // currentBitmap.
            Bitmap bitmap = arg0[0];
            String savedImagePath = null;
            // The millisecond timestamp gives each save its own file name, for example
            // mypixel_pic123456.png, so saves made at different milliseconds never overwrite each
            // other.
            final String filename = "mypixel_pic" + System.currentTimeMillis() + ".png";

            // Public Pictures directory plus a pixelwave_wallpapers subfolder, so saved images
            // stay after the app is removed and appear in gallery apps.
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/pixelwave_wallpapers");

            boolean success = true;

            // mkdirs returns false when the folder cannot be created. In that case, or when the
            // picture cannot be written, the task returns null.
            if (!storageDir.exists()) {
                success = storageDir.mkdirs();
            }

            // success stays true when the folder already exists and only becomes false when mkdirs
            // fails. In that case no file is written and savedImagePath stays null.
            if (success) {
                File imageFile = new File(storageDir, filename);
                savedImagePath = imageFile.getAbsolutePath();
                // ImageUtils.save returns false when encoding or writing fails. Returning null
                // then makes onPostExecute show "Saving failed" instead of "Picture Saved".
                if (!ImageUtils.save(bitmap, savedImagePath, Bitmap.CompressFormat.PNG)) return null;
                // The broadcast makes the new file visible to gallery apps without waiting for a
                // full media rescan.
                scanMediaFile(savedImagePath);

                loadingDialog.dismiss();

            }
            return savedImagePath;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The message depends only on whether a path came back: null gives "Saving failed",
            // and any path gives "Picture Saved".
            Toast.makeText(getApplicationContext(), result == null ? "Saving failed" : "Picture Saved", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();

        }

    }

    /**
     * Wraps the path in a file Uri and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE, which asks the
     * media scanner to add that single file to the media store. SaveTask and SetAsTask both call
     * it right after writing.
     */
    private void scanMediaFile(String photoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(photoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Receives the answers to the storage requests made with codes 1 and 2. Code 1 starts SaveTask
     * only on a grant and otherwise just logs. Code 2 starts SetAsTask. Any other request code is
     * ignored.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {

                // grantResults can be empty when the permission interaction is interrupted, so its
                // length is checked before the first entry is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    new SaveTask().execute(currentBitmap);

                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            }
            case 2: {


                new SetAsTask().execute(currentBitmap);
                break;
            }
        }
    }

    /**
     * Writes currentBitmap to a fixed PNG in the app's own external Pictures folder, then opens a
     * chooser for ACTION_ATTACH_DATA so another app can use the image, for example as a wallpaper
     * or contact photo. The loading dialog is built and shown in onPreExecute like the other
     * tasks, and doInBackground returns the file path, or null when the folder cannot be made.
     */
    @SuppressLint("StaticFieldLeak")
    public class SetAsTask extends AsyncTask<Bitmap, Void, String> {


        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconDialog, progressImage;
        TextView titledialog;

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconDialog = loadingDialog.findViewById(R.id.dialog_icon2);
            iconDialog.setImageResource(R.mipmap.sr);
            titledialog = loadingDialog.findViewById(R.id.titledialog);
            titledialog.setTypeface(arcadeFont);
            progressImage = loadingDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(options)
                    .into(progressImage);
            // The loading dialog is shown only while the activity is not finishing, matching the
            // check in showDoneDialog.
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

        @Override
        protected String doInBackground(Bitmap... arg0) {
            Bitmap bitmap = arg0[0];
            String savedImagePath = null;
            // Fixed name, so each set-as run replaces the previous tmp.png rather than filling the
            // folder.
            final String filename = "tmp" + ".png";

            // getExternalFilesDir points to storage that belongs to this app, so the file is
            // removed together with the app, unlike the public folder SaveTask uses.
            File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
            boolean success = true;

            if (!storageDir.exists()) {

                success = storageDir.mkdirs();
            }

            // When the folder cannot be created, the task returns null without building the
            // chooser intent.
            if (success) {
                File imageFile = new File(storageDir, filename);

                savedImagePath = imageFile.getAbsolutePath();

                ImageUtils.save(bitmap, savedImagePath, Bitmap.CompressFormat.PNG);
                scanMediaFile(savedImagePath);

                loadingDialog.dismiss();

            } else {
                loadingDialog.dismiss();
                return null;
            }

            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            // Takes everything after the last dot as the extension, so ".../tmp.png" gives "png".
            // MimeTypeMap then maps that to image/png for the intent type.
            String extension = savedImagePath.substring(savedImagePath.lastIndexOf('.') + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Uri uri;
            // Above API 23 the file is exposed through this package's FileProvider, authority
            // package name plus ".fileprovider", because handing a file Uri to another app throws
            // FileUriExposedException from API 24. On 23 and below a plain file Uri is used.
            if (Build.VERSION.SDK_INT > 23) {
                uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(savedImagePath));
            } else {
                uri = Uri.fromFile(new File(savedImagePath));
            }
            // Data, type, and a mimeType extra describe the image. The read and write grant flags
            // let the receiving app open the content Uri, and EXTRA_OUTPUT names the same Uri.
            intent.setDataAndType(uri, mimeType);
            intent.putExtra("mimeType", mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);


            // createChooser always shows the "Set as :" picker instead of reusing a default
            // handler.
            startActivity(Intent.createChooser(intent, "Set as :"));
            return savedImagePath;
        }


    }

    /**
     * Shares currentBitmap. It writes the image to the app's external cache as toshare.png and
     * sends it through an ACTION_SEND chooser using a FileProvider Uri with read permission
     * granted. onPostExecute then shows a toast and dismisses the loading dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShareTask extends AsyncTask<Bitmap, Void, String> {

        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconDialog, progressImage;
        TextView titledialog;

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconDialog = loadingDialog.findViewById(R.id.dialog_icon2);
            iconDialog.setImageResource(R.mipmap.sr);
            titledialog = loadingDialog.findViewById(R.id.titledialog);
            titledialog.setTypeface(arcadeFont);
            progressImage = loadingDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(options)
                    .into(progressImage);
            if (!isFinishing()){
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

        @Override
        protected String doInBackground(Bitmap... arg0) {
            Bitmap bmp = arg0[0];
            // The external cache directory needs no storage permission, which is why
            // onShareClicked skips the permission check.
            File externalCacheDir = getApplicationContext().getExternalCacheDir();
            // Fixed name, so each share overwrites the previous toshare.png.
            File file = new File(externalCacheDir, "toshare.png");
            ImageUtils.save(bmp, file, Bitmap.CompressFormat.PNG);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            // Unlike SetAsTask, the FileProvider Uri is used on every API level. This relies on
            // the same ".fileprovider" authority covering the external cache path.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If starting the chooser throws, the exception is dropped and onPostExecute still
            // shows its toast.
            try {
                startActivity(Intent.createChooser(shareIntent, "Share photo"));
            } catch (Exception e) {
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The toast and dismissal run whatever happened in doInBackground, whose result is
            // always null.
            Toast.makeText(getApplicationContext(), "Go to share it", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();

        }

    }

    /**
     * Scales uniformly so the output width equals maxWidth and the height keeps the aspect ratio.
     * It returns null for a null input, and the boolean parameter does not affect the result.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, boolean b) {
        if (bm == null) return null;
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The same factor goes to both axes. For example, a 1080x1920 source with maxWidth 310
        // gets a factor of about 0.287 and comes out about 310x551.
        float scaleFactor = (float) maxWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        // The false filter argument turns off bilinear sampling, so downscaling keeps hard pixel
        // edges, which the dither step that follows works on.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Must run after setContentView and before any listener is wired in onCreate, since it fills
     * every view field and loads the font those listeners and dialogs use.
     */
    public void bindViews() {

        devText = findViewById(R.id.dev);
        // Created here so it exists before any click handler calls showInterstitial() on it.
        adManager = new InterstitialAdManager(this);
        photoView = findViewById(R.id.img);
        backButton = findViewById(R.id.back);
        originalButton = findViewById(R.id.orginal);
        macButton = findViewById(R.id.mac);
        cgaButton = findViewById(R.id.cga);
        crosshatchButton = findViewById(R.id.crosshatch);
        halftoneButton = findViewById(R.id.halfone);
        // The halftone button is hidden from the start. Its click handler in onCreate is still
        // attached.
        halftoneButton.setVisibility(View.GONE);
        ddcButton = findViewById(R.id.ddc);
        legoButton = findViewById(R.id.lego);
        gameboyButton = findViewById(R.id.gameboy);
        ditherButton = findViewById(R.id.dither);
        sccccButton = findViewById(R.id.scccc);
        sddcButton = findViewById(R.id.sddc);
        ccccButton = findViewById(R.id.cccc);
        ddsButton = findViewById(R.id.dds);
        ssccButton = findViewById(R.id.sccc);
        scddButton = findViewById(R.id.scdd);
        sddButton = findViewById(R.id.sdd);
        // Loaded once from assets and reused for the pick and done buttons, the developer text,
        // and every dialog title and button built later.
        arcadeFont = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        pickButton = findViewById(R.id.pick);
        pixelSeekBar = findViewById(R.id.pixelito);
        legoSeekBar = findViewById(R.id.seekbarlego);
        ditherSeekBar = findViewById(R.id.seekbardither);
        doneButton = findViewById(R.id.done);
        // INVISIBLE rather than GONE keeps Done's layout space reserved. onActivityResult makes it
        // visible once a picture has been picked.
        doneButton.setVisibility(View.INVISIBLE);
        buttonLayout = findViewById(R.id.allbutton);
        filtersLayout = findViewById(R.id.filters);
        asciiButton = findViewById(R.id.ascii);
    }

    /**
     * Reads pixelSeekBar and starts a MosaicBuilder render of originalBitmap at that pixel size.
     * The view and currentBitmap are updated only in the listener, when the render finishes. Each
     * progress change and each original-button click starts a separate render, and whichever
     * listener fires last decides what is shown.
     */
    public void applyProgressAsync() {
        progressValue = pixelSeekBar.getProgress();

        new MosaicBuilder(originalBitmap).setPixelSize(progressValue).setListener(new OnRenderListener() {
            @Override
            public void onRendered(Bitmap bitmap, int elapsedTime) {
                currentBitmap = bitmap;
                photoView.setImageBitmap(bitmap);

            }
        }).execute();

    }

    /**
     * The dither bar's progress is used directly as the output width in pixels before DitherFilter runs.
     * Progress 200 on a 1000x1500 image scales by 0.2, giving 200x300. Progress 0 leaves the
     * picture as it is.
     */
    public void applyDitherProgress() {
        ditherValue = ditherSeekBar.getProgress();

        DitherFilter filter = new DitherFilter();


        if (ditherValue  > 0) {

            // Every run rescales from originalBitmap, not from the previous result, so moving the
            // bar back to a larger width brings detail back.
            currentBitmap = scaleBitmap(originalBitmap, ditherValue, false);
            currentBitmap = filter.apply(currentBitmap);
            photoView.setImageBitmap(currentBitmap);
            }
        }

    /**
     * Reads legoSeekBar as a brick count and runs Legofy on originalBitmap synchronously on the
     * calling thread. Only values above 4 do anything, so with the bar's maximum of 40 the used
     * range is 5 to 40. For example, progress 20 calls amountOfBricks(20), while progress 3 leaves
     * currentBitmap and the view as they were.
     */
    public void applyEffectProgress() {

        seekValue = legoSeekBar.getProgress();
        if(seekValue > 4) {
            currentBitmap = Legofy
                    .with(getApplicationContext())
                    .amountOfBricks(seekValue)
                    .convert(originalBitmap);
            photoView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Handles the picker's result without checking the request code, since the picker is the only
     * activity started for a result here. Cancelling hides the pixel bar and brings back the pick
     * button. RESULT_OK decodes the chosen image and reveals Done, the button row and the filter
     * layout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // The two checks are separate ifs, not if/else, but a result code cannot equal both
        // constants, so at most one block runs.
        if (resultCode == RESULT_CANCELED) {
            pixelSeekBar.setVisibility(View.GONE);
            pickButton.setVisibility(View.VISIBLE);

        }

        if (resultCode == RESULT_OK) {
            doneButton.setVisibility(View.VISIBLE);
            Uri selectedImage = data.getData();
            try {
                // The image is decoded at full resolution through the content resolver. Every
                // effect later works from this bitmap. On an IOException originalBitmap keeps its
                // previous value and the layouts are still revealed.
                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                photoView.setImageBitmap(originalBitmap);
            } catch (
                    IOException e) {
                e.printStackTrace();
            }
            buttonLayout.setVisibility(View.VISIBLE);
            pickButton.setVisibility(View.GONE);
            filtersLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns a tinted mutable copy and leaves the source untouched. The copy is drawn onto a
     * canvas backed by itself through a LightingColorFilter.
     */
    public Bitmap applyTint(Bitmap sourceBitmap, @ColorInt int color) {
        Bitmap resultBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);

        Paint paint = new Paint();
        // LightingColorFilter multiplies each channel by the matching channel of color divided by
        // 255, then adds the add colour. Here the add colour is 1, whose only non-zero channel is
        // blue. For example, a grey of 200 with a colour channel of 128 gives about 100 in red and
        // green, and blue gets that product plus 1.
        paint.setColorFilter(new LightingColorFilter(color, 1));

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Resets every button icon to click, marks cga as clicked and hides all seek bars. It then
     * runs GPUImageCGAColorspaceFilter through a new processor on originalBitmap.
     */
    final void applyCgaFilter() {

        pixelSeekBar.setVisibility(View.GONE);
        legoButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ditherButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        gameboyButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        asciiButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        originalButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ddcButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sccccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        crosshatchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        macButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        legoSeekBar.setVisibility(View.GONE);
        ditherSeekBar.setVisibility(View.GONE);
        gameboyButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        asciiButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ditherButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        cgaButton.setImageDrawable(this.getResources().getDrawable(R.drawable.clicked));
        crosshatchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        halftoneButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sddcButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ccccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ddsButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ssccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        scddButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sddButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));

        // A new GPUImage is made for each run with the application context. The filter is set
        // before the image, and the output is read with getBitmapWithFilterApplied.
        filterProcessor = new GPUImage(getApplicationContext());
        GPUImageCGAColorspaceFilter filter = new GPUImageCGAColorspaceFilter();
        filterProcessor.setFilter(filter);
        filterProcessor.setImage(originalBitmap);
        // The supplementary matrix holds the user's zoom and pan. It is read before the bitmap
        // swap and written back afterwards so the filtered image appears at the same view
        // position.
        Matrix matrix = new Matrix();
        photoView.getAttacher().getSuppMatrix(matrix);
        photoView.setImageBitmap(filterProcessor.getBitmapWithFilterApplied());
        currentBitmap = filterProcessor.getBitmapWithFilterApplied();
        photoView.getAttacher().setDisplayMatrix(matrix);
    }

    /**
     * Marks scccc as selected and builds a five-layer Pixelate result from originalBitmap.
     */
    private void applyMosaicFilter() {

        pixelSeekBar.setVisibility(View.GONE);
        ditherSeekBar.setVisibility(View.GONE);
        gameboyButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        asciiButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ditherButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        legoButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        legoSeekBar.setVisibility(View.GONE);
        originalButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ddcButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        macButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sccccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.clicked));
        sddcButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ccccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ddsButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ssccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        scddButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sddButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        cgaButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        crosshatchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        halftoneButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));

        // All five layers share resolution 32, so their grids line up. The first is a full square
        // layer and the four circle layers vary in size and offset. They are passed in this order
        // to Pixelate.fromBitmap, which builds a new bitmap from originalBitmap.
        currentBitmap = Pixelate.fromBitmap(
                this.originalBitmap,
                new PixelateLayer.Builder(PixelateLayer.Shape.Square)
                        .setResolution(32f)
                        .build()
                ,
                new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                        .setResolution(32f)
                        .setOffset(15f)
                        .build()
                ,
                new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                        .setResolution(32f)
                        .setSize(26)
                        .setOffset(13)
                        .build()
                ,
                new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                        .setResolution(32f)
                        .setSize(18)
                        .setOffset(10)
                        .build()
                ,
                new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                        .setResolution(32f)
                        .setSize(12)
                        .setOffset(8)
                        .build());
        // Same zoom-preserving sequence: read the matrix, swap the bitmap, then restore the
        // matrix.
        Matrix matrix = new Matrix();
        photoView.getAttacher().getSuppMatrix(matrix);

        photoView.setImageBitmap(currentBitmap);
        photoView.getAttacher().setDisplayMatrix(matrix);
    }

    /**
     * Marks crosshatch as selected and runs GPUImageCrosshatchFilter through a new processor on originalBitmap.
     */
    private void applyCrosshatchFilter() {

        pixelSeekBar.setVisibility(View.GONE);
        legoButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        legoSeekBar.setVisibility(View.GONE);
        ditherSeekBar.setVisibility(View.GONE);
        gameboyButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        asciiButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ditherButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        originalButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ddcButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sccccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        macButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        cgaButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        crosshatchButton.setImageDrawable(this.getResources().getDrawable(R.drawable.clicked));
        halftoneButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sddcButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ccccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ddsButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        ssccButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        scddButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));
        sddButton.setImageDrawable(this.getResources().getDrawable(R.drawable.click));

        // Fresh processor with the crosshatch filter, run on originalBitmap so earlier effects
        // never show through.
        filterProcessor = new GPUImage(getApplicationContext());
        GPUImageCrosshatchFilter filter = new GPUImageCrosshatchFilter();
        filterProcessor.setFilter(filter);
        filterProcessor.setImage(originalBitmap);
        Matrix matrix = new Matrix();
        photoView.getAttacher().getSuppMatrix(matrix);

        photoView.setImageBitmap(filterProcessor.getBitmapWithFilterApplied());
        currentBitmap = filterProcessor.getBitmapWithFilterApplied();
        photoView.getAttacher().setDisplayMatrix(matrix);
    }

    /**
     * Order matters here: the layout must be inflated before bindViews can find views, and
     * bindViews must run before the typefaces and listeners below use its fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor__page);

        bindViews();

        pickButton.setTypeface(arcadeFont);
        doneButton.setTypeface(arcadeFont);
        devText.setTypeface(arcadeFont);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is not checked in onActivityResult; the picker is the only
                // activity started for a result.
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose Picture"), 1);
           }
        });

        backButton.setOnClickListener(v -> onBackClicked(v));
        doneButton.setOnClickListener(v -> onDoneClicked(v));
        // pixelSeekBar reacts on every progress step, whether from the user or from code, by
        // starting a fresh mosaic render through applyProgressAsync.
        pixelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int touchValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                applyProgressAsync();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchValue = 30;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The dither bar does nothing while dragging. It runs only on release, when
        // onStopTrackingTouch starts a FilterTask, so a drag costs one dither pass rather than one
        // per step.
        ditherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int touchValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new FilterTask().execute();
                touchValue = 500;
            }
        });

        // A maximum of 40 caps the brick count passed to Legofy. With the lower threshold in
        // applyEffectProgress, usable values run from 5 to 40.
        legoSeekBar.setMax(40);

        legoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int touchValue = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Lego recomputes on every progress step, synchronously, with no loading dialog.
                applyEffectProgress();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touchValue = 40;
            }
        });

        // Shows the pixel bar, hides the other two, and reruns the mosaic at the bar's current
        // progress, so "original" here displays the mosaic result rather than the untouched
        // picture.
        originalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.VISIBLE);
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                applyProgressAsync();
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
            }
        });

        // Puts the unfiltered picture back in view and opens the four-colour chooser.
        // currentBitmap changes only when one of the chooser's colours is picked.
        gameboyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                photoView.setImageBitmap(originalBitmap);
                showColorChooser();

            }
        });

        // Shows the dither bar, marks dither as selected, and starts a FilterTask that applies
        // dither at the bar's current width. With progress 0 applyDitherProgress changes nothing.
        ditherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.VISIBLE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                photoView.setImageBitmap(originalBitmap);
                new FilterTask().execute();
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });

    // MacFilter runs synchronously on originalBitmap. Its result becomes currentBitmap and is
    // shown with the zoom kept.
    macButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));

                MacFilter filter = new MacFilter();
                currentBitmap = filter.apply(originalBitmap);
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });

       // Shows the lego bar and applies Legofy at its current progress. If that progress is 4 or
       // less, currentBitmap keeps whatever the previous effect produced.
       legoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                pixelSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.VISIBLE);
                applyEffectProgress();
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });

        // cga goes through onCgaClicked and the ad manager rather than calling a filter
        // directly.
        cgaButton.setOnClickListener(v -> onCgaClicked(v));

        // The crosshatch filter runs whether the interstitial closes or fails to load, so an ad
        // problem never blocks the effect.
        crosshatchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adManager.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        applyCrosshatchFilter();
                    }

                    @Override
                    public void onAdFailed() {
                        applyCrosshatchFilter();

                    }
                });


            }
        });

        // Same pattern as the CGA and crosshatch filters, using GPUImageHalftoneFilter on a fresh
        // processor. The button is hidden in bindViews.
        halftoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                filterProcessor = new GPUImage(getApplicationContext());
                GPUImageHalftoneFilter filter = new GPUImageHalftoneFilter();
                filterProcessor.setFilter(filter);
                filterProcessor.setImage(originalBitmap);
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(filterProcessor.getBitmapWithFilterApplied());
                currentBitmap = filterProcessor.getBitmapWithFilterApplied();
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
        // Three Pixelate layers over originalBitmap: two diamond layers at resolution 48 and a
        // small circle layer at resolution 8 with size 6.
        ddcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                // The second diamond layer's offset of 24 is half its resolution of 48, so its
                // grid sits halfway between the first layer's cells.
                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(48f)
                                .setSize(50)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(48f)
                                .setOffset(24f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(8f)
                                .setSize(6)
                                .build()
                );
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });

        // scccc waits for the interstitial, and applyMosaicFilter runs whether the ad closes or
        // fails.
        sccccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adManager.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        applyMosaicFilter();
                    }

                    @Override
                    public void onAdFailed() {

                        applyMosaicFilter();
                    }
                });
            }
        });
        // Four layers: a square base at resolution 48, two half-alpha diamond layers at offsets 12
        // and 36 (a quarter and three quarters of 48), and a small circle layer at resolution 16.
        sddcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Square)
                                .setResolution(48f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(48f)
                                .setOffset(12f)
                                .setAlpha(0.5f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(48f)
                                .setOffset(36f)
                                .setAlpha(0.5f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(16f)
                                .setSize(8)
                                .setOffset(4f)
                                .build()
                );
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
        // Four circle layers, all at resolution 32, with offsets 8, 16, 24 and 0, which step
        // through the cell in quarters, and sizes 6, 9, 12 and 9.
        ccccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                pixelSeekBar.setVisibility(View.GONE);
                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(32f)
                                .setSize(6)
                                .setOffset(8f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(32f)
                                .setSize(9)
                                .setOffset(16f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(32f)
                                .setSize(12)
                                .setOffset(24f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(32f)
                                .setSize(9)
                                .setOffset(0f)
                                .build()
                );
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);

            }
        });
        // A new AsciiImageConverter is made with the application context on each click. The result
        // arrives through onTaskCompleted, which alone updates photoView and currentBitmap.
        asciiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));

                // createAsciiImage declares ExecutionException and InterruptedException. On either one the view
                // keeps its current image. On success, the callback sets both the view and
                // currentBitmap.
                AsciiImageConverter asciiAConverter = new AsciiImageConverter(getApplicationContext());
                try {
                    asciiAConverter.createAsciiImage(originalBitmap, new OnBitmapTaskListener() {
                        @Override
                        public void onTaskCompleted(Bitmap bitmap) {
                            photoView.setImageBitmap(bitmap);
                            currentBitmap = bitmap;
                        }

                    });
                } catch (
                        ExecutionException e) {
                    e.printStackTrace();
                } catch (
                        InterruptedException e) {
                    e.printStackTrace();
                }

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
        // Three layers at resolution 24: a diamond of size 25, a diamond shifted by 12 (half of
        // 24), and a square at 0.6 alpha on top.
        ddsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(24f)
                                .setSize(25)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(24f)
                                .setOffset(12f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Square)
                                .setResolution(24f)
                                .setAlpha(0.6f)
                                .build()
                );

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
        // A square base at resolution 32, a circle layer offset by 16 (half of 32), a half-alpha
        // circle layer with no offset, and a small half-alpha circle layer at resolution 16.
        ssccButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));

                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Square)
                                .setResolution(32f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(32f)
                                .setOffset(16f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(32f)
                                .setOffset(0f)
                                .setAlpha(0.5f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(16f)
                                .setSize(9)
                                .setOffset(0f)
                                .setAlpha(0.5f)
                                .build()
                );

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
        // A square layer at resolution 48 offset by 24, a circle layer at 48 with no offset, and
        // two 0.6-alpha diamond layers at resolution 16 that differ only in offset, 0 and 8.
        scddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Square)
                                .setResolution(48f)
                                .setOffset(24f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Circle)
                                .setResolution(48f)
                                .setOffset(0f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(16f)
                                .setSize(15)
                                .setOffset(0f)
                                .setAlpha(0.6f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(16f)
                                .setSize(15)
                                .setOffset(8f)
                                .setAlpha(0.6f)
                                .build()
                );

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
        // A square base at resolution 48, then two diamond layers at resolution 12 and size 8, the
        // second offset by 6, which is half of 12.
        sddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pixelSeekBar.setVisibility(View.GONE);
                originalButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                legoSeekBar.setVisibility(View.GONE);
                ditherSeekBar.setVisibility(View.GONE);
                gameboyButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                asciiButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ditherButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                macButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddcButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                sddButton.setImageDrawable(getResources().getDrawable(R.drawable.clicked));
                ccccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ddsButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                ssccButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                scddButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                cgaButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                crosshatchButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                halftoneButton.setImageDrawable(getResources().getDrawable(R.drawable.click));
                currentBitmap = Pixelate.fromBitmap(
                        originalBitmap,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Square)
                                .setResolution(48f)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(12f)
                                .setSize(8)
                                .build()
                        ,
                        new PixelateLayer.Builder(PixelateLayer.Shape.Diamond)
                                .setResolution(12f)
                                .setSize(8)
                                .setOffset(6f)
                                .build()
                );

                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
            }
        });
    }

    /**
     * All four buttons run the same chain on originalBitmap and differ only in tint colour. The
     * chain scales to 310 px wide, applies DitherFilter, shifts brightness by -24, then tints. Picking a
     * colour dismisses the dialog.
     */
    private void showColorChooser(){

        // The chooser is a new dialog on each gameboy click, built from gameboycolorchooser with
        // the arcade font on both titles.
        Dialog dialog = new Dialog(Editor_Page.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable, so back or an outside touch closes the chooser without changing
        // currentBitmap.
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.gameboycolorchooser);
        TextView title = dialog.findViewById(R.id.titledialog);
        TextView title1 = dialog.findViewById(R.id.titleone);
        title1.setTypeface(arcadeFont);
        title.setTypeface(arcadeFont);
        LiveButton colorOneButton = dialog.findViewById(R.id.colorone);
        LiveButton colorTwoButton = dialog.findViewById(R.id.colortwo);
        LiveButton colorThreeButton = dialog.findViewById(R.id.colorthree);
        LiveButton colorFourButton = dialog.findViewById(R.id.colorfour);
        colorOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DitherFilter filter = new DitherFilter();
                // Scaling to a fixed 310 px width happens before dithering, so the dither pattern
                // is coarse on every device. A 1080x1920 picture becomes about 310x551 here.
                currentBitmap = scaleBitmap(originalBitmap,310,false);
                currentBitmap = filter.apply(currentBitmap);
                // Contrast 1.0 keeps each channel as it is and brightness -24 subtracts 24 from
                // it, so a channel of 100 becomes 76 and any channel below 24 clamps to 0.
                currentBitmap = adjustBrightnessContrast(currentBitmap,1.0f,-24.0f);
                int color = getResources().getColor(R.color.colorone);
                // The tint comes last, so the darkened dithered image is multiplied by colorone.
                currentBitmap = applyTint(currentBitmap, color);

                photoView.setImageBitmap(currentBitmap);
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
                dialog.dismiss();
            }
        });
        colorTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DitherFilter filter = new DitherFilter();
                // Same chain as colour one; only the tint resource differs.
                currentBitmap = scaleBitmap(originalBitmap,310,false);
                currentBitmap = filter.apply(currentBitmap);
                currentBitmap = adjustBrightnessContrast(currentBitmap,1.0f,-24.0f);
                int color = getResources().getColor(R.color.colortwo);
                currentBitmap = applyTint(currentBitmap, color);

                photoView.setImageBitmap(currentBitmap);
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
                dialog.dismiss();
            }
        });
        colorThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DitherFilter filter = new DitherFilter();
                // Same chain again, tinted with colorthree.
                currentBitmap = scaleBitmap(originalBitmap,310,false);
                currentBitmap = filter.apply(currentBitmap);
                currentBitmap = adjustBrightnessContrast(currentBitmap,1.0f,-24.0f);
                int color = getResources().getColor(R.color.colorthree);
                currentBitmap = applyTint(currentBitmap, color);

                photoView.setImageBitmap(currentBitmap);
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
                dialog.dismiss();
            }
        });
        colorFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DitherFilter filter = new DitherFilter();
                // Same chain again, tinted with colorfour.
                currentBitmap = scaleBitmap(originalBitmap,310,false);
                currentBitmap = filter.apply(currentBitmap);
                currentBitmap = adjustBrightnessContrast(currentBitmap,1.0f,-24.0f);
                int color = getResources().getColor(R.color.colorfour);
                currentBitmap = applyTint(currentBitmap, color);

                photoView.setImageBitmap(currentBitmap);
                Matrix matrix = new Matrix();
                photoView.getAttacher().getSuppMatrix(matrix);

                photoView.setImageBitmap(currentBitmap);
                photoView.getAttacher().setDisplayMatrix(matrix);
                dialog.dismiss();
            }
        });

        // The dialog is shown only after all four listeners are attached.
        dialog.show();
    }

    /**
     * Applies a ColorMatrix that maps each colour channel c to c times contrast plus brightness,
     * clamped to the 0 to 255 range, and leaves alpha untouched. For example, contrast 1.5 with
     * brightness 10 turns 100 into 160. The source is drawn onto a new bitmap with the same size
     * and config, so src itself is not modified.
     */
    private Bitmap adjustBrightnessContrast(Bitmap src, float contrast, float brightness) {
        lastBrightness = brightness;
        lastContrast = contrast;

        // ColorMatrix for adjusting brightness and contrast
        ColorMatrix cm = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, brightness,
                0, contrast, 0, 0, brightness,
                0, 0, contrast, 0, brightness,
                0, 0, 0, 1, 0
        });

        // Create a new bitmap to apply the color filter
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));

        // Draw the original bitmap onto the new bitmap with the filter applied
        canvas.drawBitmap(src, 0, 0, paint);

        return result;
    }

    /**
     * Shows the same loading dialog as the export tasks, then hands applyDitherProgress to the UI
     * thread and dismisses the dialog in onPostExecute. Both the dither bar's release and the
     * dither button start one.
     */
    public class FilterTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built at construction time, so FilterTask must be created on a thread that can create
         * dialogs, as it is in both callers.
         */
        final Dialog loadingDialog = new Dialog(Editor_Page.this);
        ImageView iconDialog, progressImage;
        TextView titledialog;
        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            iconDialog = loadingDialog.findViewById(R.id.dialog_icon2);
            iconDialog.setImageResource(R.mipmap.sr);
            titledialog = loadingDialog.findViewById(R.id.titledialog);
            titledialog.setTypeface(arcadeFont);
            progressImage = loadingDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .asGif()
                    .load(R.drawable.loading)
                    .apply(options)
                    .into(progressImage);
           // The dialog is shown only while the activity is not finishing, as in the other tasks.
           if(!isFinishing()){
            loadingDialog.show();}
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

        @Override
            protected Void doInBackground(Void... voids) {

            // applyDitherProgress sets photoView's image, and views may only be touched on the UI
            // thread, so the work is posted there with runOnUiThread. doInBackground returns right
            // after posting, without waiting for the posted work to finish.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    applyDitherProgress();

                }

            });
            return null;
        }

        /**
         * Dismisses the loading dialog on the UI thread once doInBackground has returned.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

                loadingDialog.dismiss();

        }
    }
}
