/*
 * Shows one animated GIF full screen and lets the user mark it as a favorite, share it, save it to
 * the public Pictures folder, or save it and then open the GIF Settings screen. onCreate
 * normalises the incoming URL, loads the GIF for display and wires each button. Each save or share
 * action fetches the same URL again as raw bytes through Glide and hands them to an AsyncTask,
 * which writes a file off the main thread and reacts when it finishes. Favorites are kept as a
 * WallpaperItem list under the key "favgif" in a StringListStore. Storage permission requests use
 * code 1 for a plain save and code 2 for save-and-set, and onRequestPermissionsResult resumes the
 * matching flow once access is granted.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.wallpaper.InterstitialAdManager;
import app.wallpaper.SizedTarget;
import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.GIFServices.Settings;

import ru.katso.livebutton.LiveButton;

import com.blankj.utilcode.util.ResourceUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

@SuppressLint("Registered")
public class PopforGif extends AppCompatActivity {

    final AppCompatActivity activity = this;
    ImageButton favButton;
    /**
     * Mirrors whether imgUrl is in the stored favorites; onCreate sets it from isFavoriteUrl and
     * the favorite button flips it, so each click toggles without reading the store again.
     */
    private boolean isFavorite;
    /**
     * Together with adLoaded and adPending, this guards banner reloading in onResume and banner
     * teardown in onPause; both need it true while the other two are false.
     */
    private boolean adEnabled = false;
    private boolean adLoaded = false;
    private boolean adPending = false;
    Button downloadButton;
    Button shareButton;
    /**
     * GIF address from the "img" extra, after onCreate has stripped the 'l' before the extension;
     * every display, download, share and favorite call uses this normalised form.
     */
    String imgUrl;
    /**
     * Screen size in pixels, captured once in onCreate from the default display.
     */
    int width;
    int height;
    StringListStore favs;
    InterstitialAdManager adManager;
    Typeface arcade;
    LinearLayout allbutton;
    /**
     * Credit label source; onCreate replaces it with the "name" extra, and an empty name shows
     * "Animation" instead of the credit line.
     */
    String creatorName = "Animation";

/**
 * Save-and-set path, reached after the interstitial closes or fails. From Android 6.0 (API 23) the
 * write permission is checked at run time; if it is missing, requestLocalDrivePermission asks with
 * code 2, and onRequestPermissionsResult restarts the same fetch on grant. Below 6.0 there is no
 * runtime check because the permission is granted at install. The fetched bytes go to
 * SaveAndSetTask, which writes the file and opens Settings.
 */
final void safeDownloadGif() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (canWriteExternalStorage()) {
            RequestOptions options = new RequestOptions();
            options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
            // The application context ties the request to the app rather than to this activity,
            // and the byte[] target receives the raw downloaded file instead of a decoded frame.
            Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(imgUrl)
                    .apply(options)
                    .into(new SizedTarget<byte[]>() {

                        // Receives the whole file as bytes; the disk write is handed to an
                        // AsyncTask so it stays off the UI thread.
                        @Override
                        public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                            SaveAndSetTask task = new SaveAndSetTask();
                            task.execute(bytes);
                        }

                        // Nothing to release here, because the bytes were already handed to the
                        // task.
                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        } else {
            requestLocalDrivePermission();
        }
    }

    else {
        // Pre-6.0 branch: the same fetch and task, with no permission check.
        RequestOptions options = new RequestOptions();
        options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(getApplicationContext())
                .as(byte[].class)
                .load(imgUrl)
                .apply(options)
                .into(new SizedTarget<byte[]>() {

                    @Override
                    public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                        SaveAndSetTask task = new SaveAndSetTask();
                        task.execute(bytes);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }
}

    /**
     * Setup runs in dependency order: views and font first, then the URL and creator name from the
     * intent, then favorite state (which needs imgUrl), then the display load and the button
     * handlers, which all read imgUrl.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popfor_gif);

        downloadButton= (Button)findViewById(R.id.llDownloadWallpaper);
        shareButton= (Button)findViewById(R.id.llSharegif);
        // Loads the bundled font from assets; the buttons here and each task's dialog title share
        // it.
        arcade=Typeface.createFromAsset(getAssets(),"ARCADECLASSIC.TTF");

        TextView credit = findViewById(R.id.dev);
        // The ad manager is built from this activity; a second instance assigned further down
        // replaces this one before loadBanner runs.
        adManager = new InterstitialAdManager(this);

        downloadButton.setTypeface(arcade);
        shareButton.setTypeface(arcade);

        final TextView loading = findViewById(R.id.loading);
        credit.setTypeface(arcade);
        loading.setTypeface(arcade);


        allbutton =findViewById(R.id.allaction);



        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        getIntent().getSerializableExtra("img");
        // Precondition: the caller must put a String under "img". If the extra is missing, imgUrl
        // is null and the contains check below throws.
        imgUrl = (String) getIntent().getSerializableExtra("img");
        // Only the first matching extension pattern is rewritten, and replace changes every
        // occurrence of it; for example "wavel.gif" becomes "wave.gif", while a URL with none of
        // the three patterns is kept as is.
        if(imgUrl.contains("l.jpg")){
            imgUrl=imgUrl.replace("l.jpg",".jpg");
        }
        else if(imgUrl.contains("l.png")){

            imgUrl=imgUrl.replace("l.png",".png");
        }
        else if(imgUrl.contains("l.gif")){

            imgUrl=imgUrl.replace("l.gif",".gif");
        }
        favs=new StringListStore(getApplicationContext());
        getIntent().getSerializableExtra("name");
        // Same precondition as "img": if "name" is missing, creatorName is null and isEmpty
        // throws.
        creatorName = (String) getIntent().getSerializableExtra("name");
        if(creatorName.isEmpty()){

            credit.setText("Animation");
        }else{

            credit.setText("Created  By : "+creatorName);
        }
        favButton = (ImageButton) findViewById(R.id.fav);
        // isFavoriteUrl rewrites .jpg and .png back to the 'l' form before comparing, so the
        // initial icon reflects the stored large URL.
        if (isFavoriteUrl(imgUrl, favs)) {
            favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_on));
            isFavorite = true;
        } else {
            favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_off));
            isFavorite = false;
        }

        // Toggles on the cached isFavorite flag rather than on the store. Adding appends a new
        // WallpaperItem; removing deletes every entry whose large URL matches, ignoring case.
        favButton.setOnClickListener(v -> {
            if (!isFavorite) {
                addFavorite(creatorName, imgUrl, favs);
                isFavorite = true;
                favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_on));
            } else {
                removeFavorite( imgUrl, favs);

                isFavorite = false;
                favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_off));
            }
        });
        adManager = new InterstitialAdManager(this);
        // Must come after adManager is assigned, because loadBanner passes the banner views to it.
        loadBanner();
        // dontTransform shows the GIF without any transformation applied, and HIGH priority ranks
        // this display request above normal-priority Glide requests.
        RequestOptions displayOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontTransform();

        Glide.with(getApplicationContext())
                .asGif()
                .load(imgUrl)
                .apply(displayOptions)
                .listener(new RequestListener<GifDrawable>() {
                    // Any load failure shows the connection toast; returning false lets Glide
                    // carry on with its normal failure handling for the target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        Toast.makeText(PopforGif.this, "You Have A Slow Internet Connection, Please Try Again", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // Hides the loading label and reveals the action row once the GIF is ready;
                    // returning false still lets Glide put the drawable into the ImageView.
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {

                        loading.setVisibility(View.GONE);
                        allbutton.setVisibility(View.VISIBLE);
                        return false;
                    }

                })
                .into((ImageView) findViewById(R.id.imageSelectTo));

        LiveButton setButton = (LiveButton) findViewById(R.id.setgif);
        setButton.setTypeface(arcade);

        // The set button shows the interstitial first; saving and opening Settings only begin from
        // AdCloseListener after the ad closes or fails.
        setButton.setOnClickListener( v -> {


            adManager.showInterstitial(new AdCloseListener(this));





        });

        // Share fetches the bytes again. From Android 8.0 (API 26), ShareVaporwaveTask writes into
        // public Pictures and shares through a chooser; below that, ShareGifTask writes to the
        // app's external cache. Neither branch checks storage permission here.
        shareButton.setOnClickListener(v -> {


            RequestOptions options = new RequestOptions();
            options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(imgUrl)
                    .apply(options)
                    .into(new SizedTarget<byte[]>() {

                        @Override
                        public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ShareVaporwaveTask task = new ShareVaporwaveTask();
                                task.execute(bytes);


                            }
                            else {
                                ShareGifTask task = new ShareGifTask();
                                task.execute(bytes);
                            }


                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
        });

        // download

        downloadButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // Chooses the path by API level: 19 and below saves directly, 23 and up checks the
                // runtime permission first, and 20 to 22 saves directly. The three branches cover
                // every level, so a click always either starts a save or asks for access.
                if (Build.VERSION.SDK_INT <= 19) {
                    RequestOptions options = new RequestOptions();
                    options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imgUrl)
                            .apply(options)
                            .into(new SizedTarget<byte[]>() {

                                @Override
                                public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                    SaveGifTask task = new SaveGifTask();
                                    task.execute(bytes);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                    if (hasStoragePermission()) {
                        RequestOptions options = new RequestOptions();
                        options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(getApplicationContext())
                                .as(byte[].class)
                                .load(imgUrl)
                                .apply(options)
                                .into(new SizedTarget<byte[]>() {

                                    @Override
                                    public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                        SaveGifTask task = new SaveGifTask();
                                        task.execute(bytes);

                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {

                                    }
                                });
                    } else {
                        // Asks with code 1, so a grant resumes the plain save (SaveGifTask), not
                        // save-and-set.
                        requestStoragePermission();
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    RequestOptions options = new RequestOptions();
                    options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imgUrl)
                            .apply(options)
                            .into(new SizedTarget<byte[]>() {

                                @Override
                                public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                    SaveGifTask task = new SaveGifTask();
                                    task.execute(bytes);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                }
            }
        });
    }

    /**
     * Copies the stored "favgif" entries into a new list, appends one item with this url and name,
     * and saves the result under the same key. No existing entry is checked, so adding the same
     * URL twice stores two entries, and removeFavorite later deletes both.
     */
    public void addFavorite(String name, String url, StringListStore favs) {

        // A fresh store on the application context does the read and the write.
        StringListStore menuStore =new StringListStore(getApplicationContext());
        ArrayList<WallpaperItem> favorites = menuStore.loadList("favgif", WallpaperItem.class);
        ArrayList<WallpaperItem> newFavorites = new ArrayList<>();
        for (WallpaperItem item : favorites) {
            newFavorites.add(item);
        }

        WallpaperItem item = new WallpaperItem();

        item.setUrl(url);
        item.setName(name);

        newFavorites.add(item);
        menuStore.saveList("favgif", newFavorites);
        Toast.makeText(getApplicationContext(), "Added to Favorite",      Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes every stored item whose large URL equals url, ignoring case. The i-- after a removal
     * rechecks the element that shifts into slot i; for [A, B, B] and url B, i goes 1 → 0 → 1 and
     * the second B is removed too. The list is saved after each removal, so two matches mean two
     * writes. With no match nothing is written, but the toast still shows.
     */
    public void removeFavorite(String url, StringListStore menuStore) {
        ArrayList<WallpaperItem> favorites = menuStore.loadList("favgif", WallpaperItem.class);
        for (int i=0;i<favorites.size();i++) {
            if (favorites.get(i).getLargeUrl().equalsIgnoreCase(url)) {
                favorites.remove(i--);
                saveFavorites(favorites, menuStore);
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite",      Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the normalised URL back to its 'l' form before comparing; for example "wave.png"
     * becomes "wavel.png". Only .jpg and .png are converted, so a .gif URL is compared as it
     * stands. Returns true on the first case-insensitive match with an item's large URL, and false
     * when nothing matches or the list is empty.
     */
    public boolean isFavoriteUrl(String url, StringListStore menuStore) {
        if (url.contains(".jpg")) {
            url = url.replace(".jpg", "l.jpg");
        } else if (url.contains(".png")) {
            url = url.replace(".png", "l.png");
        }
        ArrayList<WallpaperItem> favorites = menuStore.loadList("favgif", WallpaperItem.class);
        for (int i=0;i<favorites.size();i++) {
            if (favorites.get(i).getLargeUrl().equalsIgnoreCase(url)) {
                return  true;
            }
        }
        return  false;
    }
    /**
     * Overwrites the whole "favgif" list with the given one.
     */
    public void saveFavorites(ArrayList<WallpaperItem> favorites, StringListStore favoritesPreferences) {

        favoritesPreferences.saveList("favgif", favorites);

    }
    /**
     * Run-time check used by the download button before starting SaveGifTask on Android 6.0 and
     * above.
     */
    private boolean hasStoragePermission() {
        return (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Plain save: shows a loading dialog, writes the bytes to a timestamped file under
     * Pictures/GIF_Pixel, broadcasts a media scan for it and toasts the result. Returns the
     * absolute path, or null if the folder cannot be created or the write fails.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveGifTask extends
            AsyncTask<byte[], Void, String> {
        /**
         * Each task creates its own dialog, and an AsyncTask instance can be executed only once,
         * so every save builds a new task.
         */
        final Dialog loadingDialog =
                new Dialog(PopforGif.this);

        ImageView dialogIcon;
        TextView dialogTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touch outside and the default back handling do not close the dialog; the key
            // listener below cancels it explicitly on BACK.
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);

            dialogTitle = loadingDialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(arcade);

            // The dialog is not shown while the activity is finishing, since its window may
            // already be going away.
            if (!isFinishing()) {
                loadingDialog.show();
            }

            // Cancel the dialog on BACK
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(
                        DialogInterface dialog,
                        int keyCode,
                        KeyEvent event) {
                    // BACK closes the dialog only; the background write keeps running and its
                    // toast still appears.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] bytes = params[0];
            String savedImagePath = null;
            // The millisecond timestamp in the name keeps successive saves from overwriting each
            // other.
            String mFileName = "Pixel" + System.currentTimeMillis() + ".gif";
            File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "GIF_Pixel" + "/");
            boolean success = true;
            // If mkdirs fails, success stays false, nothing is written and null is returned, which
            // gives the "Saving failed" toast.
            if (!newDir.exists()) {
                success = newDir.mkdirs();
            }
            if (success) {
                File newFile = new File(newDir, mFileName);
                // The path is set before the write, so on an IOException the early return of null
                // is what marks the failure.
                savedImagePath = newFile.getAbsolutePath();
                try {
                    OutputStream fOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    fOutputStream.write(bytes);
                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // Sent only after the stream is closed, so the media scanner indexes a complete
                // file.
                broadcastMediaScan(savedImagePath);

                loadingDialog.dismiss();
            }
            return savedImagePath;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // A null path means either the folder could not be created or the write threw.
            Toast.makeText(getApplicationContext(), imagePath == null ? "Saving failed" : "GIF Saved", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();

        }
    }

    public class SaveAndSetTask extends
            AsyncTask<byte[], Void, String> {

        final Dialog loadingDialog =
                new Dialog(PopforGif.this);

        ImageView dialogIcon;
        TextView dialogTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);

            dialogTitle = loadingDialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(arcade);

            if (!isFinishing()) {
                loadingDialog.show();
            }

            // Cancel the dialog on BACK
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(
                        DialogInterface dialog,
                        int keyCode,
                        KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] bytes = params[0];
            String savedImagePath = null;
            String mFileName = "Pixel" + System.currentTimeMillis() + ".gif";

            File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "GIF_Pixel" + "/");
            boolean success = true;
            if (!newDir.exists()) {
                success = newDir.mkdirs();
            }
            if (success) {
                File newFile = new File(newDir, mFileName);
                savedImagePath = newFile.getAbsolutePath();
                try {
                    OutputStream fOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    fOutputStream.write(bytes);
                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing the path makes onPostExecute report the failure instead of storing
                    // a path to an unwritten file and opening Settings.
                    savedImagePath = null;
                }

                loadingDialog.dismiss();
            }
            return savedImagePath;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            loadingDialog.dismiss();
            if (imagePath == null) {
                Toast.makeText(getApplicationContext(), "Saving failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Mode 0 is private mode. apply updates the in-memory preferences at once and writes
            // to disk later, so the value is already set when Settings starts in this process.
            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("prefs", 0).edit();
            editor.putString("path", "file://" + imagePath);
            editor.apply();
            Intent intent = new Intent(PopforGif.this, Settings.class);
            startActivity(intent);
        }
    }

    private void broadcastMediaScan(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    private void shareGifFile(File file) {
        // Reset the VM policy so that a file:// URI can be handed to other apps
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/gif");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, "Share Emoji"));
    }

    @SuppressLint("StaticFieldLeak")
    public class ShareGifTask extends AsyncTask<byte[], Void, String> {
        final Dialog loadingDialog =
                new Dialog(PopforGif.this);

        ImageView dialogIcon;
        TextView dialogTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);

            dialogTitle = loadingDialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(arcade);

            if (!isFinishing()) {
                loadingDialog.show();
            }

            // Cancel the dialog on BACK
            loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                }
                return false;
            });
        }

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] bytes = params[0];
            String mFileName = "toshare.gif";

            // When there is no external cache directory, root is null and new File uses the bare
            // name as a relative path.
            File root = getApplicationContext().getExternalCacheDir();

            File imageFile = new File(root, mFileName);
            try {
                OutputStream fOutputStream = new BufferedOutputStream(new FileOutputStream(imageFile));
                fOutputStream.write(bytes);
                fOutputStream.flush();
                fOutputStream.close();
            } catch (IOException e) {
            }


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + imageFile));
            try {


                startActivity(Intent.createChooser(intent, "Share photo"));
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);


            Toast.makeText(getApplicationContext(), "Go to Share it", Toast.LENGTH_SHORT).show();


            loadingDialog.dismiss();
        }
    }

    /**
     * Share path from Android 8.0: writes to the fixed name vaporshare.gif under
     * Pictures/GIF_Vaporwave, replacing the previous share, then hands the file to shareGifFile.
     * Returns the path, or null if the folder cannot be created or the write fails, and
     * onPostExecute toasts whichever result it gets.
     */
    @SuppressLint("StaticFieldLeak")
    public class ShareVaporwaveTask extends AsyncTask<byte[], Void, String> {
        final Dialog loadingDialog =
                new Dialog(PopforGif.this);

        ImageView dialogIcon;
        TextView dialogTitle;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            super.onPreExecute();

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = loadingDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);

            dialogTitle = loadingDialog.findViewById(R.id.titledialog);
            dialogTitle.setTypeface(arcade);

            loadingDialog.show();

            // Cancel the dialog on BACK
            loadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                }
                return false;
            });
        }

        @Override
        protected String doInBackground(byte[]... params) {
            byte[] bytes = params[0];
            String savedImagePath = null;
            // A separate folder from the save tasks, so shared copies do not mix with the
            // timestamped saves in GIF_Pixel.
            File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + "GIF_Vaporwave" + "/");
            boolean success = true;
            if (!newDir.exists()) {
                success = newDir.mkdirs();
            }
            if (success) {
                File newFile = new File(newDir, "vaporshare.gif");
                savedImagePath = newFile.getAbsolutePath();
                try {
                    OutputStream fOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    fOutputStream.write(bytes);
                    fOutputStream.flush();
                    fOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // Runs only after a successful write, so the chooser always gets a complete file.
                shareGifFile(newFile);

                loadingDialog.dismiss();
            }
            return savedImagePath;
        }

        @Override
        protected void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            Toast.makeText(getApplicationContext(), imagePath == null ? "Sharing failed" : "G I F \uff33\uff21\uff36\uff25\uff24", Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    /**
     * Run-time check used by safeDownloadGif before the save-and-set fetch.
     */
    private boolean canWriteExternalStorage() {
        if ((ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        return false;
    }

    /**
     * method to ask for permission of local drive
     */
    private void requestLocalDrivePermission() {
        // If the system advises showing a rationale, only a toast appears, no request is made and
        // save-and-set does not start. Otherwise the system dialog opens with code 2, which
        // onRequestPermissionsResult maps to SaveAndSetTask.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }
    private void requestStoragePermission() {
        // Same decision as requestLocalDrivePermission, but with code 1, which maps to the plain
        // save.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Callback received when a permission request has been completed.
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Routes by request code: 1 resumes the plain save with SaveGifTask, 2 the save-and-set
        // with SaveAndSetTask, and any other code is ignored. An empty grantResults, which the
        // system returns when a request is interrupted, counts as a denial and is only logged.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                    RequestOptions options = new RequestOptions();
                    options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imgUrl)
                            .apply(options)
                            .into(new SizedTarget<byte[]>() {

                                @Override
                                public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                    SaveGifTask task = new SaveGifTask();
                                    task.execute(bytes);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            case 2:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                    RequestOptions options = new RequestOptions();
                    options.decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL);
                    Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imgUrl)
                            .apply(options)
                            .into(new SizedTarget<byte[]>() {

                                @Override
                                public void onResourceReady(byte[] bytes, Transition<? super byte[]> transition) {
                                    SaveAndSetTask task = new SaveAndSetTask();
                                    task.execute(bytes);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }
                            });
                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
            default:
                break;
        }
    }
    /**
     * Wraps the base context with ViewPump so its inflation interceptors apply to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Passes the banner container and its placeholder to adManager, records whether the banner is
     * loading in adLoaded, and clears adPending on each call. adManager must already be set.
     */
    private void loadBanner() {
        TextView placeholder = findViewById(R.id.bannerPlaceHolder);
        FrameLayout container = findViewById(R.id.bannerContainer);

        adManager.setBannerViews(container, placeholder);
        adLoaded = adManager.isBannerLoading();
        adPending = false;
    }

    /**
     * The banner is reloaded only when ads are enabled and no banner is loaded or pending; the
     * resume is passed on to adManager whenever it exists.
     */
    @Override protected void onResume() {
        super.onResume();
        if (adEnabled && !adLoaded && !adPending) {
            loadBanner();
        }
        if (adManager != null) {
            adManager.onResume();
        }
    }

    /**
     * Same guard as onResume, here tearing the banner down before the activity pauses; adManager
     * is notified after super.onPause.
     */
    @Override protected void onPause() {
        if (adEnabled && !adLoaded && !adPending) {
            adManager.destroyBanner();
        }
        super.onPause();
        if (adManager != null) {
            adManager.onPause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroyBanner();
        }
    }

    /**
     * Destroys the banner before super.onBackPressed finishes the activity.
     */
    @Override public void onBackPressed() {
        if (adManager != null) {
            adManager.destroyBanner();
        }
        super.onBackPressed();
    }


}
