/*
 * Shows one wallpaper full screen and lets the user favorite, share, save or set it. onCreate
 * reads the "img" and "name" extras, strips the "l" before the file extension to get the preview
 * path, and loads it through GlideImageLoader. Set-wallpaper and save first show an interstitial,
 * whose listeners call back into showWallpaperDialog or saveImage. Each action loads imagePath
 * again as a Bitmap with Glide and hands it to an inner AsyncTask that writes a PNG and then opens
 * a chooser, opens the live wallpaper picker or shows a toast. On API 23 and up, a missing
 * WRITE_EXTERNAL_STORAGE grant is requested with code 1 (save), 2 (set as), 3 (share) or 4 (live),
 * and onRequestPermissionsResult resumes codes 1, 2 and 4.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.wallpaper.InterstitialAdManager;
import app.wallpaper.SizedTarget;
import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperItem;

import com.blankj.utilcode.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import maa.pixelwavewallpapers.Parallax.LiveWallpaperService;
import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.GlideUtils.GlideImageLoader;

import ru.katso.livebutton.LiveButton;

/**
 * Fields are filled in onCreate and read by the dialog, the permission callbacks and the inner
 * tasks, so none of those may run before onCreate has finished.
 */
@SuppressLint("Registered")
public class Pop extends Activity {


    /**
     * Display size in pixels, read once in onCreate from the default display metrics.
     */
    int screenWidth, screenHeight;
    /**
     * Preview URL after onCreate has removed the "l" before the extension; every Glide load in
     * this class uses it, and favorites are added and looked up by it.
     */
    String imagePath;
    /**
     * Written only by removeFavorite: the url with "l" put back before ".jpg" or ".png", matched
     * against each stored item's large URL.
     */
    String largeImagePath;
    /**
     * Taken from the "name" extra; shown in developerText and stored as the item name when the
     * wallpaper is favorited.
     */
    String creatorName;
    LiveButton shareButton, setWallpaperButton, saveButton;
    TextView developerText;
    /**
     * Loaded from the ARCADECLASSIC.TTF asset in onCreate and applied to the buttons, the
     * set-wallpaper dialog texts and each loading dialog title.
     */
    Typeface fontTypeface;
    private RelativeLayout infoLayout;
    ImageButton favButton;
    /**
     * Store holding the "fav" list that isInFavorites, addFavorite and removeFavorite read or
     * write.
     */
    StringListStore favStore;
    /**
     * Shows the interstitial ad that comes before the set-wallpaper dialog and before saving.
     */
    private InterstitialAdManager adHelper;
    private ImageView imageView;
    private ProgressBar progressBar;
    private LiveButton retryButton;
    /**
     * Button row; hidden in onCreate and also handed to GlideImageLoader together with the
     * progress bar and retry button.
     */
    private LinearLayout buttonLayout;
    /**
     * Tracks whether imagePath is in the "fav" list; set once from isInFavorites in onCreate, then
     * flipped by each favButton tap instead of being read from the store again.
     */
    private boolean isFavorite;
    // rotation sensor needed for the parallax effect
    private SensorManager sensorManager;
    /**
     * Set in showWallpaperDialog from the default rotation-vector sensor; when it stays null the
     * parallax choice is hidden.
     */
    private Sensor parallaxSensor;


    /**
     * Loads imagePath as a Bitmap (disk cache for all data, high priority, no transformation) and
     * passes it to ShareImageTarget, which checks the permission and starts ShareImageTask. It is
     * wired straight to shareButton, so unlike save and set no ad comes first.
     */
    private void share(View view) {
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        options
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        Glide.with(getApplicationContext())
                .asBitmap()
                .load(imagePath)
                .apply(options)
                .into(new ShareImageTarget(this));

    }

    /**
     * When the system says a rationale is due, only the toast is shown and no request is made, so
     * the user has to grant the permission in settings. Otherwise request code 1 is used, and
     * onRequestPermissionsResult turns a grant into a fresh load and SaveImageTask.
     */
    private void requestSavePermission() {
        // WRITE_EXTERNAL_STORAGE is a dangerous permission and we must request runtime permission
        // on Android 6.0 (API level 23) and above.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            // WRITE_EXTERNAL_STORAGE permission is not granted yet, request permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Same check as the save request, but with code 4, which onRequestPermissionsResult resumes as
     * SetLiveWallpaperTask.
     */
    private void requestLiveWallpaperPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
        }
    }

    /**
     * Same check with code 2, which onRequestPermissionsResult resumes as SetAsTask.
     */
    private void requestSetAsPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Package-visible so ShareImageTarget can call it. Code 3 matches no case in
     * onRequestPermissionsResult, so after a grant sharing starts again only when the share button
     * is tapped.
     */
    final void requestSharePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //show an expanation to the user
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            //Request the permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }


    /**
     * Called from ShowDialogAdListener after the ad closes or fails. It builds a cancelable,
     * untitled, transparent dialog from set_walls_dialog with two choices: the parallax choice
     * saves the image for LiveWallpaperService through SetLiveWallpaperTask, and the "normally"
     * choice hands a PNG to the system's "Set as" chooser through SetAsTask.
     */
    final void showWallpaperDialog() {
        final Dialog dialog = new Dialog(Pop.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.set_walls_dialog);
        TextView message = (TextView) dialog.findViewById(R.id.textset);
        TextView title = (TextView) dialog.findViewById(R.id.titledialog);
        LiveButton setNormall = (LiveButton) dialog.findViewById(R.id.setdialog);

        // The sensor lookup is repeated each time the dialog opens, and the field keeps the latest
        // result.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            parallaxSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        LiveButton setparallax = (LiveButton) dialog.findViewById(R.id.parallax);

        // Without a rotation-vector sensor the parallax button is removed from the layout, leaving
        // only the normal choice.
        if (parallaxSensor == null) {
            setparallax.setVisibility(View.GONE);
        }
        setparallax.setText("PARALLAX  EFFECT");
        setNormall.setTypeface(fontTypeface);
        setparallax.setTypeface(fontTypeface);

        message.setText("SET  WALLPAPER : ");
        // Replaces the text set a few lines above; this is the label the button shows.
        setparallax.setText("WITH  PARALLAX  EFFECT");
        title.setTypeface(fontTypeface);
        message.setTypeface(fontTypeface);
        setNormall.setText("NORMALLY");


        setparallax.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before the load starts, so it does not stay on screen
                // while Glide fetches the bitmap.
                dialog.dismiss();


                // Below API 23 the storage permission is granted at install, so the load starts at
                // once; from API 23 the grant is checked first. Both paths end in the same load
                // into SetLiveWallpaperTask.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    BaseRequestOptions<RequestOptions> options = new RequestOptions();
                    options
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontTransform();
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(options)
                            .into(new SizedTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    new SetLiveWallpaperTask().execute(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });


                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the grant, request code 4 is sent and nothing is loaded now; the
                    // permission callback repeats this load after a grant.
                    if (hasLivePermission()) {
                        BaseRequestOptions<RequestOptions> options = new RequestOptions();
                        options
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .dontTransform();
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imagePath)
                                .apply(options)
                                .into(new SizedTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                        new SetLiveWallpaperTask().execute(resource);

                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    } else {
                        requestLiveWallpaperPermission();
                    }
                }
            }
        });
        setNormall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();


                // Three API ranges each end in SetAsTask: up to 19 with no check, 23 and up with a
                // permission check (code 2), and 20 to 22 with no check. For example, API 21 skips
                // the first two tests and reaches the last branch.
                if (Build.VERSION.SDK_INT <= 19) {
                    /* loads the image and hands it to the set-as task (KitKat and below) */
                    BaseRequestOptions<RequestOptions> options = new RequestOptions();
                    options
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontTransform();
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(options)
                            .into(new SizedTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    new SetAsTask().execute(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    /* loads the image and hands it to the set-as task (Marshmallow +) */
                    if (hasSetAsPermission()) {
                        BaseRequestOptions<RequestOptions> options = new RequestOptions();
                        options
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .dontTransform();
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imagePath)
                                .apply(options)
                                .into(new SizedTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                        new SetAsTask().execute(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    } else {
                        requestSetAsPermission();
                    }
                } else if ((Build.VERSION.SDK_INT >= 20) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                    {
                        // API 20 to 22 has no runtime permissions, so the load runs without a
                        // check.
                        BaseRequestOptions<RequestOptions> options = new RequestOptions();
                        options
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.HIGH)
                                .dontTransform();
                        Glide.with(getApplicationContext())
                                .asBitmap()
                                .load(imagePath)
                                .apply(options)
                                .into(new SizedTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                        new SetAsTask().execute(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    }
                }
            }
        });
        // Showing a dialog on a finishing activity fails, so it is shown only while the activity
        // is alive; the key listener below is attached either way.
        if (!isFinishing()) {
            dialog.show();
        }
        // The back key cancels the dialog and consumes the event; any other key falls through to
        // default handling.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.cancel();
                    return true;
                }
                return false;

            }
        });
    }

    /**
     * Called from SaveImageAdListener once the ad closes or fails. Up to API 19 and on 20 to 22
     * the bitmap goes straight to SaveImageTask; on 23 and up the grant is checked first, and a
     * missing grant sends request code 1 instead of loading.
     */
    final void saveImage() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            /* gets the displayed image and save it on local drive (save for KitKat and below) */
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontTransform();
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imagePath)
                    .apply(options)
                    .into(new SizedTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            new SaveImageTask().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* gets the displayed image and save it on local drive (save for Marshmallow + ) */
            if (hasSavePermission()) {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imagePath)
                        .apply(options)
                        .into(new SizedTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                new SaveImageTask().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            } else {
                requestSavePermission();
            }
        } else {
            // Reached only for API 20 to 22, which grant storage access at install.
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.HIGH)
                    .dontTransform();
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imagePath)
                    .apply(options)
                    .into(new SizedTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            new SaveImageTask().execute(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
        }
    }

    private void scanFile(String path) {
        final Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFileIntent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(scanFileIntent);
    }

    /**
     * Acts only while the image view still has no drawable, that is, while the preview has not
     * loaded. It starts the load again, hides retry and shows the progress bar.
     */
    private void onRetryClicked(View view) {
        if (imageView.getDrawable() == null) {
            loadPreview();
            retryButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns url into its large form by putting "l" before the extension, for example
     * ".../wave1.jpg" becomes ".../wave1l.jpg". It then removes every stored item whose large URL
     * matches, ignoring case. If url has neither ".jpg" nor ".png", largeImagePath keeps its
     * earlier value (null on the first call, which equalsIgnoreCase never matches). The toast
     * appears whether or not anything was removed.
     */
    public void removeFavorite(String url, StringListStore store) {

        if (url.contains(".jpg")) {
            largeImagePath = url.replace(".jpg", "l.jpg");
        } else {
            if (url.contains(".png")) {
                largeImagePath = url.replace(".png", "l.png");
            }
        }
        ArrayList<WallpaperItem> yourList = store.loadList("fav", WallpaperItem.class);
        for (int i = 0; i < yourList.size(); i++) {
            if ((yourList.get(i)).getLargeUrl().equalsIgnoreCase(largeImagePath)) {
                // The post-decrement keeps i on the element that shifts into the freed slot, so
                // adjacent duplicates are all removed.
                yourList.remove(i--);
                // The whole list is written back after each removal, so the store is current even
                // if a later step fails.
                saveFavorites(yourList, store);
            }
        }
        Toast.makeText(getApplicationContext(), "Removed from  Favorite", Toast.LENGTH_SHORT).show();

    }

    /**
     * Builds options with disk cache for all data, centerInside scaling and high priority, then
     * gives the view, progress bar, button row and retry button to GlideImageLoader. load must be
     * called before start.
     */
    @SuppressLint("CheckResult")
    public void loadImage(ImageView restoredImageView, ProgressBar progressBar, String imagePath, LiveButton retryButton) {


        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerInside()
                .priority(Priority.HIGH);


        GlideImageLoader loader = new GlideImageLoader(restoredImageView, progressBar, buttonLayout, retryButton);
        loader.load(imagePath, options);
        loader.start();

    }

    /**
     * Copies the stored "fav" list into a new list, appends one WallpaperItem with url and
     * creatorName, and saves the whole list. A list of 2 items is saved back with 3. There is no
     * duplicate check here; the isFavorite flag in the favButton listener is what keeps a second
     * add from happening.
     */
    public void addFavorite(String creatorName, String url, StringListStore store) {

        StringListStore favoritesStore = new StringListStore(getApplicationContext());
        ArrayList<WallpaperItem> yourList = favoritesStore.loadList("fav", WallpaperItem.class);
        ArrayList<WallpaperItem> newFavorites = new ArrayList<WallpaperItem>();
        Iterator<WallpaperItem> iterator = yourList.iterator();
        WallpaperItem item;
        while (iterator.hasNext()) {
            item = iterator.next();
            newFavorites.add(item);
        }
        WallpaperItem fav = new WallpaperItem();

        fav.setUrl(url);
        fav.setName(creatorName);

        newFavorites.add(fav);

        favoritesStore.saveList("fav", newFavorites);

        Toast.makeText(getApplicationContext(), "Added to Favorite", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets up the window, views and font, normalizes the image path, sets the favorite state,
     * starts the preview load and wires the buttons.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pop);

        adHelper = new InterstitialAdManager(Pop.this);
        shareButton = (LiveButton) findViewById(R.id.share);
        saveButton = (LiveButton) findViewById(R.id.save);
        setWallpaperButton = (LiveButton) findViewById(R.id.setaswallpaper);
        developerText = (TextView) findViewById(R.id.dev);
        fontTypeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");

        saveButton.setTypeface(fontTypeface);
        setWallpaperButton.setTypeface(fontTypeface);
        shareButton.setTypeface(fontTypeface);
        developerText.setTypeface(fontTypeface);
        buttonLayout = (LinearLayout) findViewById(R.id.allbutton);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The "img" and "name" extras must be present as Strings; without them the contains and
        // isEmpty calls below throw a NullPointerException.
        imagePath = (String) getIntent().getSerializableExtra("img");
        // Removes the "l" before the extension to get the preview URL, for example
        // ".../wave1l.png" becomes ".../wave1.png". Only the first matching extension family is
        // handled, and every occurrence of that suffix is replaced.
        if (imagePath.contains("l.jpg")) {
            imagePath = imagePath.replace("l.jpg", ".jpg");
        } else {
            if (imagePath.contains("l.png")) {
                imagePath = imagePath.replace("l.png", ".png");
            } else {
                if (imagePath.contains("l.gif")) {
                    imagePath = imagePath.replace("l.gif", ".gif");
                }
            }
        }


        creatorName = (String) getIntent().getSerializableExtra("name");

        infoLayout = (RelativeLayout) findViewById(R.id.LinearLayout01);
        // Both branches make the info layout visible; an empty name shows "Unknown" instead of the
        // credit line.
        if (creatorName.isEmpty()) {
            developerText.setText("Unknown");
            infoLayout.setVisibility(View.VISIBLE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            developerText.setText("Created By : " + creatorName);
        }
        favStore = new StringListStore(getApplicationContext());
        favButton = (ImageButton) findViewById(R.id.fav);
        retryButton = (LiveButton) findViewById(R.id.retry);
        retryButton.setTypeface(fontTypeface);
        retryButton.setVisibility(View.GONE);

        imageView = (ImageView) findViewById(R.id.imageSelectTo);
        // isInFavorites adds the "l" back before comparing, so a lookup by the preview path finds
        // an item saved under its large URL.
        if (isInFavorites(imagePath, favStore)) {
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
            isFavorite = true;
        } else {
            favButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
            isFavorite = false;
        }
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag decides whether to add or remove, and it is flipped afterwards so the
                // next tap does the opposite.
                if (!isFavorite) {
                    addFavorite(creatorName, imagePath, favStore);

                    isFavorite = true;
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_on));
                } else {
                    removeFavorite(imagePath, favStore);

                    isFavorite = false;
                    favButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_off));
                }


            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progress);

        // Starts the preview load with the fields set above; progressBar must already be assigned
        // because loadImage passes it on.
        loadPreview();
        retryButton.setOnClickListener(this::onRetryClicked);
        // The button row is hidden here; it is the same layout that loadPreview passed to
        // GlideImageLoader.
        buttonLayout.setVisibility(View.GONE);
        /* set onclicklisteners "Share", "Save" and "Set As" */
        shareButton.setOnClickListener(this::share);
        // Set-wallpaper and save go through the interstitial; their listeners open the dialog or
        // start the save whether the ad closes or fails.
        setWallpaperButton.setOnClickListener(this::onSetWallpaperClicked);
        saveButton.setOnClickListener(this::onSaveClicked);


    }

    /**
     * Resumes the action that asked for the permission: code 1 saves, 2 sets as, 4 sets the live
     * wallpaper, each by loading imagePath again. Other codes, including the share request's 3,
     * are ignored.
     */
    @SuppressLint("CheckResult")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Log.e("value", "Permission Granted, Now you can use local drive .");

                    BaseRequestOptions<RequestOptions> options = new RequestOptions();
                    options
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.HIGH)
                            .dontTransform();
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(imagePath)
                            .apply(options)
                            .into(new SizedTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                    new SaveImageTask().execute(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }
                            });

                } else {
                    // permission denied
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;

            case 2:
                // A denied or cancelled request does nothing, as for code 1.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;

                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imagePath)
                        .apply(options)
                        .into(new SizedTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                new SetAsTask().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });

                break;

            case 4:
                // A denied or cancelled request does nothing, as for code 1.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) break;

                BaseRequestOptions<RequestOptions> liveWallpaperOptions = new RequestOptions();
                liveWallpaperOptions
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();
                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(imagePath)
                        .apply(liveWallpaperOptions)
                        .into(new SizedTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                new SetLiveWallpaperTask().execute(resource);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });

                break;
        }

    }

    /**
     * Adds "l" before ".jpg" or ".png" (for example "a.png" becomes "al.png") and scans the whole
     * "fav" list, returning true if any item's large URL matches ignoring case. A URL with neither
     * extension is compared unchanged.
     */
    public boolean isInFavorites(String url, StringListStore store) {


        if (url.contains(".jpg")) {
            url = url.replace(".jpg", "l.jpg");
        } else {
            if (url.contains(".png")) {
                url = url.replace(".png", "l.png");
            }
        }
        boolean found = false;

        ArrayList<WallpaperItem> yourList = store.loadList("fav", WallpaperItem.class);
        for (int i = 0; i < yourList.size(); i++) {
            if ((yourList.get(i)).getLargeUrl().equalsIgnoreCase(url)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Shows the interstitial; ShowDialogAdListener opens the wallpaper dialog on close or on
     * failure, so the dialog appears either way.
     */
    private void onSetWallpaperClicked(View view) {

        adHelper.showInterstitial(new ShowDialogAdListener(this));
    }

    /**
     * Shows the interstitial; SaveImageAdListener calls saveImage on close or on failure.
     */
    private void onSaveClicked(View view) {
        adHelper.showInterstitial(new SaveImageAdListener(this));

    }

    /**
     * All four has*Permission checks are identical and test WRITE_EXTERNAL_STORAGE; they differ
     * only in which action calls them.
     */
    private boolean hasSavePermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasLivePermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasSetAsPermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Package-visible so ShareImageTarget can call it.
     */
    final boolean hasSharePermission() {
        return (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Loads imagePath into the activity's own image view; used by onCreate and by the retry
     * button.
     */
    @SuppressLint("CheckResult")
    private void loadPreview() {
        loadImage(imageView, progressBar, imagePath, retryButton);
    }

    /**
     * Replaces the whole "fav" list with favorites.
     */
    public void saveFavorites(ArrayList<WallpaperItem> favorites, StringListStore store) {
        store.saveList("fav", favorites);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Inner class, so it reads the activity's fields and methods. onPreExecute shows the loading
     * dialog, doInBackground writes the bitmap to Pictures/pixelwave_wallpapers/pixel.png, and
     * onPostExecute saves that path to preferences and opens the system live wallpaper picker for
     * LiveWallpaperService.
     */
    @SuppressLint("StaticFieldLeak")
    public class SetLiveWallpaperTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog progressDialog = new Dialog(Pop.this);
        ImageView imageviewgif;
        ImageView myimage;
        TextView title;

        protected String doInBackground(Bitmap... params) {
            Bitmap imageToSet = params[0];
            String path = null;

            // Public Pictures directory plus a subfolder, shared with SaveImageTask.
            String mainDirectoryName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/pixelwave_wallpapers";
            File mainDirectory = new File(mainDirectoryName);
            // Creates the storage directory if it does not exist
            boolean success = true;
            // If mkdirs fails, nothing is written and path stays null, and that null is what
            // onPostExecute stores.
            if (!mainDirectory.exists()) {
                success = mainDirectory.mkdirs();
            }
            if (success) {
                // The fixed name means each parallax wallpaper overwrites the previous file.
                String fileName = "pixel.png";
                File imageFile = new File(mainDirectory, fileName);
                path = imageFile.getAbsolutePath();
                ImageUtils.save(imageToSet, path, Bitmap.CompressFormat.PNG);
                scanFile(path);
                progressDialog.dismiss();
            }

            //return String = image path;
            return path;

        }

        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            // The path is written to preferences "pref_key" under "img_path" before the picker
            // starts.
            SharedPreferences sp = getSharedPreferences("pref_key", MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("img_path", path);
            edit.apply();

            WallpaperManager wpMan = WallpaperManager.getInstance(getApplicationContext());
            WallpaperInfo wpInf = wpMan.getWallpaperInfo();
            // If the current live wallpaper already belongs to this package, it is cleared to the
            // default first, then the picker is opened for the service so it is set again with the
            // new image. Otherwise the picker opens directly; both branches send the same intent
            // with request code 553.
            if (wpInf != null && wpInf.getPackageName().equals(getApplicationContext().getPackageName())) {
                /* is already enabled */
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                try {
                    wallpaperManager.clear();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getApplicationContext(), LiveWallpaperService.class));
                try {
                    startActivityForResult(liveWallpaperIntent, 553);
                } catch (ActivityNotFoundException e) {
                    // Devices with no live wallpaper picker get this toast instead of a crash.
                    Toast.makeText(getApplicationContext(), "Sorry your device does not support Live Wallpaper", Toast.LENGTH_SHORT).show();
                }
            } else {
                /* not enabled */

                Intent liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getApplicationContext(), LiveWallpaperService.class));
                try {
                    startActivityForResult(liveWallpaperIntent, 553);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Sorry your device does not support Live Wallpaper", Toast.LENGTH_SHORT).show();
                }
            }
            // The "done !" toast appears whatever happened with the picker.
            Toast.makeText(getApplicationContext(), "done !", Toast.LENGTH_SHORT).show();

            progressDialog.dismiss();
        }

        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            // The loading dialog is untitled, transparent and non-cancelable, shows the sr icon
            // and an animated "loading" GIF loaded by Glide, and uses the shared font. The same
            // setup appears in every task.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            imageviewgif = (ImageView) progressDialog.findViewById(R.id.dialog_icon2);
            imageviewgif.setImageResource(R.mipmap.sr);
            title = progressDialog.findViewById(R.id.titledialog);
            title.setTypeface(fontTypeface);
            myimage = (ImageView) progressDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading).apply(options).into(myimage);


            if (!isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Even though setCancelable is false, this listener cancels the dialog on
                        // back; the task keeps running after that.
                        arg0.cancel();
                        return true;
                    }
                    return false;

                }
            });
        }
    }

    /**
     * Saves the bitmap as a new PNG in Pictures/pixelwave_wallpapers and shows "Picture Saved".
     * Unlike SetLiveWallpaperTask, each run makes a new file rather than overwriting one.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog progressDialog = new Dialog(Pop.this);
        ImageView imageviewgif;
        ImageView myimage;
        TextView title;

        protected String doInBackground(Bitmap... params) {
            Bitmap imageToSave = params[0];

            // The current time in milliseconds gives each save its own name, for example "pixel"
            // followed by the epoch milliseconds and ".png".
            String fileName = "pixel" + System.currentTimeMillis() + ".png";
            String mainDirectoryName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/pixelwave_wallpapers";
            String path = null;
            File mainDirectory = new File(mainDirectoryName);
            // creates the storage directory if it does not exist
            boolean success = true;

            if (!mainDirectory.exists()) {
                success = mainDirectory.mkdirs();
            }

            // If the directory cannot be created, nothing is written and path stays null.
            if (success) {
                File imageFile = new File(mainDirectory, fileName);
                path = imageFile.getAbsolutePath();
                ImageUtils.save(imageToSave, path, Bitmap.CompressFormat.PNG);
                scanFile(path);
                progressDialog.dismiss();
            }

            return path;
        }

        protected void onPostExecute(String path) {
            super.onPostExecute(path);

            // The toast is shown on every completion, including when no file was written.
            Toast.makeText(getApplicationContext(), "Picture Saved", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            imageviewgif = (ImageView) progressDialog.findViewById(R.id.dialog_icon2);
            imageviewgif.setImageResource(R.mipmap.sr);
            title = progressDialog.findViewById(R.id.titledialog);
            title.setTypeface(fontTypeface);
            myimage = (ImageView) progressDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading).apply(options).into(myimage);


            if (!isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        arg0.cancel();
                        return true;
                    }

                    return false;

                }
            });
        }
    }

    /**
     * Writes the bitmap to tmp.png in the app's own external Pictures/pixelwave_wallpapers folder
     * (overwritten each time), then opens a "Set as :" chooser with ACTION_ATTACH_DATA so another
     * app can set it as wallpaper. The chooser is started from doInBackground, and there is no
     * onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    public class SetAsTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog progressDialog = new Dialog(Pop.this);
        ImageView imageviewgif;
        ImageView myimage;
        TextView title;

        protected String doInBackground(Bitmap... params) {
            Bitmap imageToSave = params[0];

            String fileName = "tmp.png";
            String path = null;
            // App-specific external storage, unlike the public Pictures folder used by the save
            // and live tasks.
            File mainDirectory = new File(Pop.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pixelwave_wallpapers");
            boolean success = true;
            File imageFile = null;
            if (!mainDirectory.exists()) {
                success = mainDirectory.mkdirs();
            }
            if (success) {
                imageFile = new File(mainDirectory, fileName);
                path = imageFile.getAbsolutePath();

                ImageUtils.save(imageToSave, path, Bitmap.CompressFormat.PNG);
                scanFile(path);
                progressDialog.dismiss();
            }

            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            // The extension is taken from after the last dot, so ".../tmp.png" gives "png", which
            // MimeTypeMap maps to "image/png".
            String ext = path.substring(path.lastIndexOf('.') + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Uri uri;
            if (Build.VERSION.SDK_INT > 23) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider", imageFile);
            } else {
                uri = Uri.fromFile(imageFile);
            }

            intent.setDataAndType(uri, mimeType);
            intent.putExtra("mimeType", mimeType);
            // Read and write grants let the receiving app open the content URI without holding
            // storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The same URI is also passed as EXTRA_OUTPUT, alongside the data URI and the
            // "mimeType" extra.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivity(Intent.createChooser(intent, "Set as :"));
            return path;
        }

        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            imageviewgif = (ImageView) progressDialog.findViewById(R.id.dialog_icon2);
            imageviewgif.setImageResource(R.mipmap.sr);
            title = progressDialog.findViewById(R.id.titledialog);
            title.setTypeface(fontTypeface);
            myimage = (ImageView) progressDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading).apply(options).into(myimage);


            if (!isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        arg0.cancel();
                        return true;
                    }

                    return false;

                }
            });
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ShareImageTask extends AsyncTask<Bitmap, Void, String> {
        final Dialog progressDialog = new Dialog(Pop.this);
        ImageView imageviewgif;
        ImageView myimage;
        TextView title;

        protected String doInBackground(Bitmap... params) {
            Bitmap imageToShare = params[0];

            // The cache directory is app-owned and needs no extra permission; the file name is
            // fixed, so each share overwrites the last one.
            File mainDirectory = Pop.this.getApplicationContext().getExternalCacheDir();
            File imageFile = new File(mainDirectory, "toshare.png");
           
                ImageUtils.save(imageToShare, imageFile, Bitmap.CompressFormat.PNG);
            
            if (Build.VERSION.SDK_INT >= 26) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                // insertImage adds a new gallery entry titled "toshare" with description "share"
                // on every share and returns its content URI as a string, which is parsed for
                // EXTRA_STREAM.
                intent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), imageToShare, "toshare", "share")));
                intent.setType("image/*");
                // Any exception from starting the chooser is caught and dropped, so a failed share
                // shows no error.
                try {
                    startActivity(Intent.createChooser(intent, "Share photo"));
                } catch (Exception e) {

                }
            } else {
                final Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                // From API 24 a file:// URI handed to another app is refused, so the file goes
                // through the app's FileProvider with a read grant.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", imageFile));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so the toast and the dismiss happen after
         * the chooser has been requested.
         */
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            Toast.makeText(getApplicationContext(), "Go to share it", Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
        }

        @SuppressLint("CheckResult")
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.loading_dialog);
            imageviewgif = (ImageView) progressDialog.findViewById(R.id.dialog_icon2);
            imageviewgif.setImageResource(R.mipmap.sr);
            title = progressDialog.findViewById(R.id.titledialog);
            title.setTypeface(fontTypeface);
            myimage = (ImageView) progressDialog.findViewById(R.id.progressImage);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getApplicationContext()).asGif().load(R.drawable.loading).apply(options).into(myimage);


            if (!isFinishing()) {
                progressDialog.show();
            }
            progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        arg0.cancel();
                        return true;
                    }

                    return false;

                }
            });
        }
    }
}
