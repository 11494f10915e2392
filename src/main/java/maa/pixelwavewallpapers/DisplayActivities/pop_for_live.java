/*
 * Shows one wallpaper image or GIF whose URL and creator name arrive as intent extras, and lets
 * the user favorite it, save it to the public Pictures folder, or apply it through a chooser
 * dialog. onCreate removes an "l" before the extension from the URL, loads the image with Glide,
 * and shows the button row only after the image is ready. Favorites are kept as a WallpaperItem
 * list under the key "favlive" in a StringListStore, and lookups add the "l" back before
 * comparing. Every save downloads the image as raw bytes with Glide and then runs one of two
 * AsyncTasks that write a timestamped file. The set button first shows an interstitial ad, then
 * the chooser, whose buttons either start GifUrlWallpaperTask or write the file and open Settings.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.wallpaper.GifUrlWallpaperTask;
import app.wallpaper.InterstitialAdManager;
import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperItem;

import com.bumptech.glide.Priority;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import maa.pixelwavewallpapers.GIFServices.GifSettings;
import maa.pixelwavewallpapers.GIFServices.Settings;
import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;
import com.blankj.utilcode.util.ResourceUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class pop_for_live extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Holds the "l"-form URL computed in removeFavorite; as a field it keeps its value from one
     * call to the next.
     */
    String favoriteUrl;
    /**
     * Mirrors whether imageUrl is in the "favlive" list. onCreate sets it from isFavorite and each
     * favorite click flips it, so it decides whether the next click adds or removes.
     */
    private boolean isFavorited;
    ImageButton favButton;
    LinearLayout allButtonsLayout;
    LiveButton setButton;
    LiveButton saveButton;
    /**
     * Base URL with any "l" before the extension removed by onCreate; every download and favorite
     * operation uses this value.
     */
    String imageUrl;
    /**
     * Loaded from assets in onCreate and applied to the buttons and to every dialog title, so the
     * dialogs and tasks depend on onCreate having assigned it.
     */
    Typeface typeface;
    String creatorName;
    private InterstitialAdManager adManager;
    StringListStore favoritesStore;
    GifSettings gifAdHelper = new GifSettings();
    /**
     * Outer activity kept in a field so the anonymous click listener in showOptionsDialog can hand
     * it to GifUrlWallpaperTask.
     */
    final androidx.appcompat.app.AppCompatActivity activityRef = this;

    /**
     * Sends a media-scanner broadcast for the given path so gallery apps list the newly written
     * file.
     */
    private void scanMediaFile(String path) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(android.net.Uri.fromFile(new File(path)));
        sendBroadcast(intent);
    }

    /**
     * The flag picks the branch; the store is updated first, then the flag and the heart icon are
     * switched so the next click does the opposite.
     */
    private void onFavoriteClick(View v) {
        if (!isFavorited) {
            addFavorite(creatorName, imageUrl, favoritesStore);
            isFavorited = true;
            favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_on));

        } else {
            removeFavorite(imageUrl, favoritesStore);
            isFavorited = false;
            favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_off));

        }
    }

    /**
     * Downloads imageUrl as bytes and passes them to SaveGifToGalleryTask. The three branches
     * cover every API level: at or below 19, and from 20 to 22, the download starts at once, while
     * 23 and above need the runtime WRITE_EXTERNAL_STORAGE grant. Without that grant only the
     * permission request is made, and the download waits for onRequestPermissionsResult.
     */
    private void onSaveClick(View v) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Requesting byte[] delivers the image as a byte array that the task writes straight
            // into a file; caching all data on disk lets repeated saves of the same URL come from
            // the cache.
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(imageUrl)
                    .apply(new RequestOptions().decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new app.wallpaper.SizedTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                            // A new task object is created per download because an AsyncTask
                            // instance can be executed only once.
                            new SaveGifToGalleryTask().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermission()) {
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .as(byte[].class)
                        .load(imageUrl)
                        .apply(new RequestOptions().decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(new app.wallpaper.SizedTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                                new SaveGifToGalleryTask().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            } else {
                requestStoragePermission();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // API 20 to 22 predate runtime permissions, so no permission check is made here.
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .as(byte[].class)
                    .load(imageUrl)
                    .apply(new RequestOptions().decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(new app.wallpaper.SizedTarget<byte[]>() {
                        @Override
                        public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                            new SaveGifToGalleryTask().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });

        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is currently granted; consulted on API 23 and above
     * before each save.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission() {
        // When the system says a rationale should be shown, only the toast appears and no request
        // is made, so the user must grant the permission from app settings. Otherwise the system
        // prompt is requested with code 1, the code onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            android.widget.Toast.makeText(this, "Write External Storage permission allows us to do store images. " +
                    "Please allow this permission in App Settings.", android.widget.Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * For request code 1, a grant repeats the same byte download and SaveGifToGalleryTask run as
     * onSaveClick, so the save the user tapped goes ahead without a second tap. A denial is only
     * logged, and other request codes are ignored.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The length check is needed because the result arrays are empty when the
                // permission request is interrupted, which is treated like a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    com.bumptech.glide.Glide.with(getApplicationContext())
                            .as(byte[].class)
                            .load(imageUrl)
                            .apply(new RequestOptions().decode(GifDrawable.class).diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(new app.wallpaper.SizedTarget<byte[]>() {
                                @Override
                                public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {

                                    new SaveGifToGalleryTask().execute(resource);

                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });

                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }


    /**
     * Builds a title-less, transparent chooser dialog from dialogchooserlive. The "setas" button
     * starts GifUrlWallpaperTask on imageUrl with 1.0f as its second argument. The button with id
     * "setting" downloads the bytes and runs SaveGifTask, which writes the file and opens
     * Settings. Both buttons dismiss the dialog before starting work.
     */
    final void showOptionsDialog() {
        final android.app.Dialog dialog = new android.app.Dialog(pop_for_live.this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Non-cancelable stops taps outside from closing it, while the key listener set below
        // still lets Back close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogchooserlive);
        TextView titleview = (TextView) dialog.findViewById(R.id.titledialog);
        titleview.setTypeface(typeface);
        LiveButton setas = dialog.findViewById(R.id.setas);
        setas.setTypeface(typeface);
        LiveButton add_favorite = dialog.findViewById(R.id.setting);
        add_favorite.setTypeface(typeface);
        setas.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new GifUrlWallpaperTask(activityRef, 1.0f)
                        .execute(new String[]{imageUrl});
            }
        });
        add_favorite.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                com.bumptech.glide.Glide.with(getApplicationContext())
                        .as(byte[].class)
                        .load(imageUrl)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(new app.wallpaper.SizedTarget<byte[]>() {
                            @Override
                            public void onResourceReady(byte[] resource, Transition<? super byte[]> transition) {
                                // SaveGifTask writes into the same GIF_Pixel folder as the gallery
                                // save but opens Settings afterwards instead of scanning the file.
                                new SaveGifTask().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });

            }
        });

        dialog.show();
        // Attached after show(); Back cancels the dialog and returning true consumes the event,
        // while other keys pass on.
        dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Writes the downloaded bytes to Pictures/GIF_Pixel under a timestamped name behind a loading
     * dialog, asks the media scanner to index the file, and reports the result with a toast. Each
     * instance owns its own dialog and performs one save.
     */
    @android.annotation.SuppressLint("StaticFieldLeak")
    public class SaveGifToGalleryTask extends AsyncTask<byte[], Void, String> {
        /**
         * Created from the outer activity when the task object is constructed, then configured and
         * shown in onPreExecute.
         */
        final android.app.Dialog progressDialog = new android.app.Dialog(pop_for_live.this);
        ImageView progressImage, dialogIcon;
        TextView titleView;

        /**
         * Runs on the main thread before the write: a transparent, title-less dialog with the
         * animated loading drawable loaded by Glide. It is shown only if the activity is not
         * finishing, because a dialog cannot be attached to an activity that is going away.
         */
        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = (ImageView) progressDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);
            titleView = (TextView) progressDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(typeface);
            progressImage = (ImageView) progressDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            com.bumptech.glide.Glide.with(getApplicationContext()).asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImage);
            if (!isFinishing()) {
                progressDialog.show();
            }
            // Back still cancels the dialog even though setCancelable(false) blocks outside taps;
            // cancelling only hides it and the write keeps running.
            progressDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Runs off the main thread and returns the absolute path of the written file, or null when
         * the folder cannot be made or the write throws.
         */
        @Override
        protected String doInBackground(byte[]... params) {
            byte[] gifData = params[0];
            // The millisecond timestamp gives each save its own name, e.g. currentTimeMillis
            // 123456 gives "Pixel123456.gif"; two saves in the same millisecond would share a name
            // and the later one overwrites the earlier.
            String filename = "Pixel" + System.currentTimeMillis() + ".gif";
            // File drops the trailing separator, so the file ends up at
            // Pictures/GIF_Pixel/Pixel<millis>.gif.
            File directory = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            String absolutePath = null;
            // mkdirs() runs only when the directory is missing. If it cannot be created, nothing
            // is written, null is returned, and onPostExecute reports the failure.
            if (directory.exists() || directory.mkdirs()) {
                File gifFile = new File(directory, filename);
                absolutePath = gifFile.getAbsolutePath();
                // An IOException is logged and null is returned, so nothing is handed to the media
                // scanner.
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(gifFile));
                    bos.write(gifData);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                // Reached only after the stream is closed without error, so the scanner is asked
                // to index a complete file.
                scanMediaFile(absolutePath);
                progressDialog.dismiss();
            }

            return absolutePath;
        }

        /**
         * Runs on the main thread. Dismissing here also covers the paths where doInBackground
         * returned before reaching its own dismiss call.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            android.widget.Toast.makeText(getApplicationContext(), result == null ? "Saving failed" : "G I F Saved", android.widget.Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();

        }
    }

    /**
     * Performs the same write as SaveGifToGalleryTask, into the same folder and with the same name
     * pattern, but with no media scan. On success it stores the file path in preferences and opens
     * the Settings activity.
     */
    @android.annotation.SuppressLint("StaticFieldLeak")
    public class SaveGifTask extends AsyncTask<byte[], Void, String> {
        final android.app.Dialog progressDialog = new android.app.Dialog(pop_for_live.this);
        ImageView progressImage, dialogIcon;
        TextView titleView;

        @Override
        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            dialogIcon = (ImageView) progressDialog.findViewById(R.id.dialog_icon2);
            dialogIcon.setImageResource(R.mipmap.gifs);
            titleView = (TextView) progressDialog.findViewById(R.id.titledialog);
            titleView.setTypeface(typeface);
            progressImage = (ImageView) progressDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            com.bumptech.glide.Glide.with(getApplicationContext()).asGif()
                    .load(R.drawable.loading)
                    .apply(requestOptions)
                    .into(progressImage);
            if (!isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                        return true;
                    }
                    return false;
                }
            });

        }

        /**
         * On an IOException the path is reset to null instead of returning early, so the method
         * still reaches the dismiss call and returns null.
         */
        @Override
        protected String doInBackground(byte[]... params) {
            byte[] gifData = params[0];
            String filename = "Pixel" + System.currentTimeMillis() + ".gif";
            File directory = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/");
            String absolutePath = null;
            if (directory.exists() || directory.mkdirs()) {
                File gifFile = new File(directory, filename);
                absolutePath = gifFile.getAbsolutePath();
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(gifFile));
                    bos.write(gifData);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    absolutePath = null;
                }
                progressDialog.dismiss();
            }

            return absolutePath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result == null) {
                android.widget.Toast.makeText(getApplicationContext(), "Saving failed", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            android.widget.Toast.makeText(getApplicationContext(), "Done!", android.widget.Toast.LENGTH_SHORT).show();
            android.content.SharedPreferences prefs = getApplicationContext()
                    .getSharedPreferences("prefs", 0);
            android.content.SharedPreferences.Editor editor = prefs.edit();
            editor.putString("path", "file://" + result);
            editor.apply();
            android.content.Intent intent = new android.content.Intent(pop_for_live.this, Settings.class);
            startActivity(intent);

        }
    }

    /**
     * Appends one WallpaperItem with the given name and URL to the "favlive" list and saves the
     * whole list back. The store parameter is replaced by a fresh StringListStore for the
     * application context, so the caller's store is not used. Nothing checks for an existing
     * entry, so adding the same URL twice stores it twice.
     */
    public void addFavorite(String name, String url, StringListStore store) {
        store = new StringListStore(getApplicationContext());
        ArrayList<WallpaperItem> favorites = store.loadList("favlive", WallpaperItem.class);
        // The loaded entries are copied into a new list and the item is appended to that copy,
        // which is the list that gets saved.
        ArrayList<WallpaperItem> updated = new ArrayList<>();
        for (WallpaperItem entry : favorites) {
            updated.add(entry);
        }
        WallpaperItem item = new WallpaperItem();
        item.setUrl(url);
        item.setName(name);
        updated.add(item);
        store.saveList("favlive", updated);
        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();

    }

    /**
     * True if any stored favorite's getLargeGifUrl equals url, ignoring case, after url is
     * rewritten into its "l" form. Example: "x/abc.gif" becomes "x/abcl.gif". Only the first
     * extension found in the order jpg, png, gif is rewritten, and replace changes every
     * occurrence of that text. An empty list gives false.
     */
    public boolean isFavorite(String url, StringListStore store) {
        // Favorites are matched against the "l"-suffixed variant of the URL
        if (url.contains(".jpg")) {
            url = url.replace(".jpg", "l.jpg");
        } else if (url.contains(".png")) {
            url = url.replace(".png", "l.png");

        } else if (url.contains(".gif")) {
            url = url.replace(".gif", "l.gif");

        }
        ArrayList<WallpaperItem> favorites = store.loadList("favlive", WallpaperItem.class);
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getLargeGifUrl(

            ).equalsIgnoreCase(url)) {

                return true;
            }
        }
        return false;
    }

    /**
     * Removes every stored favorite whose large URL equals the "l" form of url, ignoring case,
     * then shows the removal toast whether or not anything matched. Unlike addFavorite, it uses
     * the store passed in.
     */
    public void removeFavorite(String url, StringListStore store) {
        // If url has none of the three extensions, favoriteUrl keeps the value it held before this
        // call, and that value is what gets matched.
        if (url.contains(".jpg")) {
            favoriteUrl = url.replace(".jpg", "l.jpg");
        } else if (url.contains(".png")) {
            favoriteUrl = url.replace(".png", "l.png");

        } else if (url.contains(".gif")) {
            favoriteUrl = url.replace(".gif", "l.gif");

        }
        ArrayList<WallpaperItem> favorites = store.loadList("favlive", WallpaperItem.class);
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getLargeGifUrl().equalsIgnoreCase(favoriteUrl)) {
                // The i-- makes the loop recheck the index the next entry has shifted into.
                // Example: [A, B, A] with A matching removes index 0 giving [B, A], i returns to 0
                // so B is kept, then A at index 1 is removed giving [B]. The list is saved after
                // each removal, so the last save holds the final list.
                favorites.remove(i--);
                saveFavorites(favorites, store);
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();

    }

    /**
     * Replaces the entire stored "favlive" list with the given one.
     */
    public void saveFavorites(ArrayList<WallpaperItem> favorites, StringListStore store) {
        store.saveList("favlive", favorites);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 553 with RESULT_OK copies the temporary wallpaper file over the
        // final one. Any other code or result changes nothing, and a failed copy is only logged.
        if (requestCode == 553) {
            if (resultCode == RESULT_OK) {
                try {
                    app.wallpaper.FileCopier.copyFile(app.wallpaper.WallpaperFiles.getTempWallpaperFile(getApplicationContext()), app.wallpaper.WallpaperFiles.getWallpaperFile(getApplicationContext(), false));
                    android.widget.Toast.makeText(getApplicationContext(), "Done !", android.widget.Toast.LENGTH_SHORT).show();


                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            return;
        }
    }

    /**
     * Reads the extras, normalizes the URL, sets the favorite icon from the store, starts the
     * image load and attaches the three click handlers. Everything here runs before any click can
     * be delivered, so typeface and imageUrl are assigned by the time a dialog or task needs them.
     */
    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_for_live);
        getIntent().getSerializableExtra("img");


        getIntent().getSerializableExtra("name");

        adManager = new InterstitialAdManager(this);

        ProgressBar pb = (ProgressBar) findViewById(R.id.progress);
        // Both extras are cast to String, so callers must put String values under "img" and
        // "name".
        imageUrl = (String) getIntent().getSerializableExtra("img");

        creatorName = (String) getIntent().getSerializableExtra("name");


        // Strip the "l" suffix to get the base image URL
        if (imageUrl.contains("l.jpg")) {
            // Example: "x/abcl.jpg" becomes "x/abc.jpg". The checks run in the order jpg, png, gif
            // and only the first hit is rewritten; isFavorite and removeFavorite add the "l" back
            // for matching.
            imageUrl = imageUrl.replace("l.jpg", ".jpg");

        } else if (imageUrl.contains("l.png")) {
            imageUrl = imageUrl.replace("l.png", ".png");
        } else if (imageUrl.contains("l.gif")) {
            imageUrl = imageUrl.replace("l.gif", ".gif");
        }

        favoritesStore = new StringListStore(getApplicationContext());
        favButton = findViewById(R.id.fav);
        favButton = findViewById(R.id.fav);

        // The initial icon and flag come from the stored list, so favorites saved in earlier
        // sessions show as on.
        if (isFavorite(imageUrl, favoritesStore)) {
            favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_on));

            isFavorited = true;


        } else {
            favButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.fav_off));

            isFavorited = false;

        }
        favButton.setOnClickListener(this::onFavoriteClick);


        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.LinearLayout01);
        allButtonsLayout = findViewById(R.id.allbutton);
        // The buttons stay hidden until Glide reports the image ready, so saving and setting
        // cannot start before the preview has loaded.
        allButtonsLayout.setVisibility(View.GONE);


        // dontTransform keeps Glide from applying a scaling or cropping transformation based on
        // the ImageView, and high priority moves this request ahead of lower-priority loads.
        BaseRequestOptions<RequestOptions> options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        com.bumptech.glide.Glide.with(getApplicationContext())
                .load(imageUrl)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // A failure hides only the spinner and shows a toast, so the buttons stay
                    // hidden. Returning false lets Glide carry on with its normal failure handling
                    // on the target.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(pop_for_live.this, "You Have A Slow Internet Connection, Please Try Again", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // Returning false lets Glide still put the drawable into the ImageView after
                    // the buttons and, for a non-empty creator name, the credit layout are
                    // revealed.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        pb.setVisibility(View.GONE);
                        allButtonsLayout.setVisibility(View.VISIBLE);
                        if (!creatorName.isEmpty()) {
                            layout.setVisibility(View.VISIBLE);

                        }

                        return false;
                    }
                })
                .into((ImageView) findViewById(R.id.imageSelectTo));
        typeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        setButton = (LiveButton) findViewById(R.id.set);
        setButton.setTypeface(typeface);
        TextView dev = (TextView) findViewById(R.id.dev);
        dev.setTypeface(typeface);
        // An empty name hides the credit layout; otherwise the text "Created  By : " is followed
        // by the name.
        if (creatorName.isEmpty()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            dev.setText("Created  By : " + creatorName);
        }


        setButton.setOnClickListener(this::onSetClick);
        saveButton = (LiveButton) findViewById(R.id.save);
        saveButton.setTypeface(typeface);
        saveButton.setOnClickListener(this::onSaveClick);

    }

    /**
     * An interstitial is shown first, and the chooser dialog opens from either the closed or the
     * failed callback, so the user reaches it whether or not an ad appears.
     */
    private void onSetClick(View v) {
        adManager.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onAdClosed() {
                showOptionsDialog();
            }

            @Override
            public void onAdFailed() {
                showOptionsDialog();
            }
        });
    }

    /**
     * Wraps the base context with ViewPump so every view this activity inflates passes through
     * ViewPump's inflation interceptors.
     */
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    }
