/*
 * Runs the settings screen for a GIF live wallpaper. It loads the GIF whose path is stored under
 * "path" in the "prefs" preferences into a GifImageView inside a wrapper layout. The user can
 * change its size, speed, rotation and background color, and every change is written into one
 * GifSettings object. Size steps resize the views through resizeLayout, and speed steps also reach
 * the GifDrawable and the "speed" preference. Zoom shows an interstitial whose AdCloseListener
 * calls applyWallpaper to save and open the wallpaper picker. Crop fetches the GIF bytes with
 * Glide, saves them in SaveGifTask and opens CropActivity.
 */
package maa.pixelwavewallpapers.GIFServices;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.InterstitialAdManager;
import app.wallpaper.SizedTarget;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import maa.pixelwavewallpapers.Activities.CropActivity;
import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.ColorPickerDialog.colorpicker.ColorPickerCallbacks;
import maa.pixelwavewallpapers.Utils.ColorPickerDialog.colorpicker.ColorPickerDialogFragment;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import ru.katso.livebutton.LiveButton;

import v4.PreviewState;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Settings extends AppCompatActivity {

    final
    AppCompatActivity activity = this;
    RecyclerView recycleView;
    InterstitialAdManager adHelper;
    TextView bgText;
    TextView sbText;
    LiveButton zoomButton;
    LiveButton cropButton;
    private Typeface font;
    private ImageButton sizeMinusButton;
    private ImageView sizePlusButton;
    private ImageView speedMinusButton;
    private ImageView speedPlusButton;
    private ImageView rotateButton;

    private GifImageView gifView;
    private LinearLayout gifWrapper;
    /**
     * Builds a rect from the default display's metrics, so its width and height are the display's
     * pixel size. It is used for the minimum preview height and as the bounds passed to
     * fitDrawingArea.
     */
    private Rect screenRect() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Sets the wrapper's height, and the preview's width and height, from the GIF's default size
     * times scale. The wrapper never drops below minHeight plus twice padding. With minHeight 640
     * and a default height of 300, scale 2 gives 600, so the wrapper stays at 640, while scale 2.5
     * gives 750. A missing frame returns at once, and a missing view or drawable only sets the
     * minimum height.
     */
    private void resizeLayout(LinearLayout frame, GifImageView preview, float scale) {
        if (frame == null)
            return;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)frame.getLayoutParams();

        if (preview == null || preview.getDrawable() == null) {
            lp.height = minHeight + padding * 2;
            return;
        }

        // The default size is kept in gifHelper.gifRect, which the height and width steps below
        // read.
        gifHelper.gifRect.set(gifHelper.computeDefaultSize(this, preview.getDrawable()));

        if (gifHelper.gifRect.height() * scale < minHeight)
            lp.height = minHeight + padding * 2;
        else
            lp.height = (int)(gifHelper.gifRect.height() * scale) + padding * 2;

        // These write into the params that showImage set, replacing WRAP_CONTENT and MATCH_PARENT
        // with the scaled size. The int cast truncates, e.g. 333 × 0.25 = 83.25 becomes 83.
        preview.getLayoutParams().width = (int)(gifHelper.gifRect.width() * scale);
        preview.getLayoutParams().height = (int)(gifHelper.gifRect.height() * scale);

        preview.requestLayout();
    }

    private GifSettings gifHelper;
    /**
     * Loads the uri into the view and centers it, then decodes the same uri as a bitmap so
     * generatePalette can fill the suggested-color list. An IOException from decoding is printed
     * and no palette is built.
     */
    private void showImage(GifImageView i, Uri uri) {

        if (i != null && uri != null) {
            i.setImageURI(uri);
            LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity= Gravity.CENTER;
            i.setLayoutParams(layoutParams);
        }

        updateVisibility(i != null);
        try {
            if (MediaStore.Images.Media.getBitmap(getContentResolver(), uri) != null) {
                generatePalette(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void updateVisibility(boolean hasImage) {
        boolean animated = hasImage && (gifHelper.fadeEnabled || gifHelper.animationImage);
        findViewById(R.id.sb_Speed);
    }

    /**
     * onCreate raises this to a third of the display height when that is larger than 100. Because
     * padding stays 0, the wrapper height equals the clamped GIF height.
     */
    private int minHeight = 100;
    private int padding = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // See which child activity is calling us back.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Bundle extras = intent.getExtras();
                    colorPreview.setImageDrawable(new ColorDrawable(extras.getInt("color")));
                    gifWrapper.setBackgroundColor(extras.getInt("color"));
                    gifHelper.bgColor = extras.getInt("color");
                }
                break;

            default:
                break;
        }
    }

    private CircleImageView colorPreview;
    /**
     * Size steps. sizeIndex starts at 2, which is scale 1, and the buttons keep it within 0 to 8,
     * so the scale runs from 0.25 to 4.
     */
    final private float[] sizeScales = {0.25f, 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f};
    /**
     * Speed steps, also starting at index 2 (speed 1). speedIndex stays within 0 to 6.
     */
    final private float[] speedScales = {0.25f, 0.5f, 1f, 1.5f, 2f, 3f, 4f};
    /**
     * Degrees in steps of 45, kept between 0 and 315 by the rotate button.
     */
    int rotation = 0;
    int[] rainbowColors;
    int sizeIndex = 2;
    int speedIndex = 2;

    private int defaultColor;
    private int secondaryColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        sizePlusButton = findViewById(R.id.size_plus);
        sizeMinusButton = findViewById(R.id.size_minus);
        speedMinusButton = findViewById(R.id.speed_minus);
        speedPlusButton = findViewById(R.id.speed_plus);
        rotateButton = findViewById(R.id.rotate);
        colorPreview = findViewById(R.id.imageView2);
        recycleView = findViewById(R.id.recycle);
        zoomButton = findViewById(R.id.zoomit);
        cropButton = findViewById(R.id.cropit);
        bgText = findViewById(R.id.bgtxt);
        sbText = findViewById(R.id.sbtxt);

        adHelper = new InterstitialAdManager(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recycleView.setLayoutManager(linearLayoutManager);
        // The adapter gets the activity's own colors list, so the colors PaletteCallback adds to
        // that list are what the adapter shows.
        colorAdapter = new ColorAdapter(colors);
        recycleView.setAdapter(colorAdapter);


        // gifHelper must exist before the wrapper is sized and before any listener fires, because
        // all of them read or write its fields.
        gifHelper = new GifSettings();
        gifHelper.loadSettings(this);

        gifWrapper =  findViewById(R.id.gif_wrapper);

        // This runs before the resizeLayout call further down, which clamps against it. A display
        // 1920 px tall gives max(640, 100) = 640.
        minHeight = Math.max(screenRect().height() / 3, minHeight);

        int checkedId = R.color.blue_light;
        // This is assigned after loadSettings, so the screen opens with blue_light as the
        // background whatever loadSettings put into bgColor.
        gifHelper.bgColor = ContextCompat.getColor(this, checkedId);

        defaultColor = ContextCompat.getColor(this, R.color.flamingo);
        secondaryColor = ContextCompat.getColor(this, R.color.wydashbi);

        // rainbowColors is filled from R.array.default_rainbow as a side effect of building the
        // dialog arguments.
        colorPickerDialog =   ColorPickerDialogFragment.newInstance(R.string.color_picker_default_title,
                rainbowColors = getResources().getIntArray(R.array.default_rainbow),
                defaultColor, 4, 2, true);

        colorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every click attaches a fresh listener, which replaces the previous one. The
                // chosen color also becomes defaultColor.
                colorPickerDialog.setColorListener(new   ColorPickerCallbacks.ColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        defaultColor = color;
                        gifHelper.bgColor = defaultColor;
                        colorPreview.setImageDrawable(new ColorDrawable(color));
                        gifWrapper.setBackgroundColor(color);
                    }
                });
                colorPickerDialog.show(getFragmentManager(), "color_dialog_test");
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds 45 and wraps at 360. From 315 the next click gives 360, which becomes 0, so
                // the value cycles through eight angles.
                rotation+= 45;
                if (rotation >=360) {
                    rotation = rotation-360;
                }
                 if (gifView != null) gifView.setRotation(rotation);
                gifHelper.rotation = rotation;

            }
        });

        sizeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps down unless already at index 0 (0.25). It then resizes the preview and,
                // when a view exists, refits the drawing area against the current display size.
                if (sizeIndex > 0) {
                    --sizeIndex;
                    gifHelper.sizeScale = sizeScales[sizeIndex];
                    resizeLayout(gifWrapper, gifView, gifHelper.sizeScale);
                    {
                        if (gifView != null) {
                            Rect screenRect = screenRect();
                            gifHelper.fitDrawingArea(gifHelper.computeDefaultSize(Settings.this, gifView.getDrawable()), gifHelper.sizeScale,
                                    screenRect.width(), screenRect.height());
                        }
                    }
                }

            }
        });
        sizePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the minus button, bounded by the last index (scale 4).
                if (sizeIndex < sizeScales.length - 1) {
                    ++sizeIndex;
                    gifHelper.sizeScale = sizeScales[sizeIndex];
                    resizeLayout(gifWrapper, gifView, gifHelper.sizeScale);
                    {
                        if (gifView != null) {
                            Rect screenRect = screenRect();
                            gifHelper.fitDrawingArea(gifHelper.computeDefaultSize(Settings.this, gifView.getDrawable()), gifHelper.sizeScale,
                                    screenRect.width(), screenRect.height());
                        }
                    }
                }
            }
        });
        speedMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // gifHelper.speedScale changes on every step that is in range. The "speed"
                // preference and the playback speed are only updated when the view currently holds
                // a GifDrawable. commit writes the preference synchronously before setSpeed runs.
                if (speedIndex > 0) {
                    --speedIndex;
                    gifHelper.speedScale = speedScales[speedIndex];
                    if (gifView != null && gifView.getDrawable() instanceof GifDrawable) {


                        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("speed",  gifHelper.speedScale);

                        editor.commit();
                        GifDrawable drawable = (GifDrawable)gifView.getDrawable();
                        drawable.setSpeed( gifHelper.speedScale);
                    }

                }
            }
        });
        speedPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the minus button, except that apply queues the preference write
                // instead of waiting for it. From index 2, one click gives index 3 and speed 1.5.
                if (speedIndex < speedScales.length - 1) {
                    ++speedIndex;
                     gifHelper.speedScale = speedScales[speedIndex];
                    if (gifView != null && gifView.getDrawable() instanceof GifDrawable) {

                        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat("speed",  gifHelper.speedScale);

                        editor.apply();

                        ((GifDrawable) gifView.getDrawable()).setSpeed( gifHelper.speedScale);
                    }
                }
            }
        });
        // Reads the GIF location stored under "path" and parses it into gifHelper.gifUri. The view
        // is created and added to the wrapper only if canOpenUri accepts that uri; otherwise
        // gifView stays null.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("prefs", 0); // 0 - for private mode
        String uriFromPrefs = pref.getString("path", "");

        gifHelper.gifUri = Uri.parse(uriFromPrefs);

        if (gifHelper.gifUri == null) {
            updateVisibility(gifView != null);
        }
        else {
            if (gifHelper.canOpenUri(this, gifHelper.gifUri)) {
                gifView = new GifImageView(this);
                gifWrapper.addView(gifView);
                showImage(gifView, gifHelper.gifUri);
            }
        }
        // Runs whether or not a GIF was loaded. With no view, the wrapper just takes minHeight
        // plus padding. When a view exists, this replaces the layout params that showImage set.
        resizeLayout(gifWrapper, gifView, gifHelper.sizeScale);

        // The typeface is kept in a field because the SaveGifTask dialog title also uses it.
        font = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");

        sbText.setTypeface(font);
        bgText.setTypeface(font);
        zoomButton.setTypeface(font);
        // Zoom does not apply the wallpaper directly: runWithAd shows the interstitial, and
        // AdCloseListener calls applyWallpaper when the ad closes or fails.
        zoomButton.setOnClickListener(this::runWithAd);
        cropButton.setTypeface(font);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the current gifUri as raw bytes, caching both source and result on disk,
                // and passes them to SaveGifTask. That task writes the file and then opens
                // CropActivity. onLoadCleared has nothing to release.
                Glide.with(getApplicationContext())
                        .as(byte[].class)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .load(gifHelper.gifUri) // This can either be a String or Uri instance representing the image source.
                        .into(new SizedTarget<byte[]>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull byte[] resource, @Nullable Transition<? super byte[]> transition) {
                                new SaveGifTask().execute(resource);

                            }
                        });
            }
        });

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause and resume lifecycle calls on to the ad manager.
        if (adHelper != null) adHelper.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null) adHelper.onResume();

    }

    @SuppressLint("InlinedApi")
    public void setWallpaper(View view) {
        if (gifView != null && gifView.getDrawable() != null) {
            Rect screenRect = screenRect();
            gifHelper.fitDrawingArea(gifHelper.computeDefaultSize(this, gifView.getDrawable()), gifHelper.sizeScale,
                    screenRect.width(), screenRect.height());
        }
        gifHelper.saveSettings(this);

        if (!PreviewState.active) {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    new ComponentName(this, KosiTVGifWallpaperService.class));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    // Saves the settings and opens the live wallpaper picker once the interstitial is done.
    final void applyWallpaper() {
        // The drawing area is fitted before saveSettings, so the saved settings reflect the
        // current scale and display size. Without a drawable this step is skipped and the settings
        // are saved as they are.
        if (gifView != null && gifView.getDrawable() != null) {
            Rect screenRect = screenRect();
            gifHelper.fitDrawingArea(gifHelper.computeDefaultSize(this, gifView.getDrawable()), gifHelper.sizeScale,
                    screenRect.width(), screenRect.height());
        }
        gifHelper.saveSettings(this);

        // The picker opens only when PreviewState.active is false, and the extra names
        // KosiTVGifWallpaperService as the live wallpaper to preview. If it fails to start, the
        // error is printed, and finish runs in every case.
        if (!PreviewState.active) {
            Intent intent = new Intent();
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    new ComponentName(this, KosiTVGifWallpaperService.class));
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    private void runWithAd(View view) {

        // Each click makes a new listener holding this activity, so whichever of onAdClosed or
        // onAdFailed fires applies the wallpaper.
        adHelper.showInterstitial(new AdCloseListener(this));
    }

    ColorPickerDialogFragment colorPickerDialog;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    ColorAdapter colorAdapter;

    public void generatePalette(Bitmap bitmap) {
        // Palette.generateAsync computes the swatches off the main thread and delivers them to
        // PaletteCallback on the main thread.
        Palette.generateAsync(bitmap, new PaletteCallback());


    }

    /**
     * This list is shared with colorAdapter from its construction. PaletteCallback appends to it
     * and nothing here clears it, so each palette run adds its swatches after the earlier ones.
     */
    ArrayList<Integer> colors = new ArrayList<>();

    class PaletteCallback implements Palette.PaletteAsyncListener {
        @Override
        public void onGenerated(Palette palette) {
            // Appends the RGB of each swatch that exists, in a fixed order: vibrant, light
            // vibrant, dark vibrant, muted, light muted, dark muted. One run therefore adds zero
            // to six colors.
            Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
            Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
            Palette.Swatch darkvib = palette.getDarkVibrantSwatch();
            Palette.Swatch Muted = palette.getMutedSwatch();
            Palette.Swatch lightMuted = palette.getLightMutedSwatch();
            Palette.Swatch darkMuted = palette.getDarkMutedSwatch();

            if (vibrantSwatch != null) {
                colors.add(vibrantSwatch.getRgb());
            }
            if (lightVibrant != null) {
                colors.add(lightVibrant.getRgb());
            }  if (darkvib != null) {
                colors.add(darkvib.getRgb());
            }  if (Muted != null) {
                colors.add(Muted.getRgb());
            }  if (lightMuted != null) {
                colors.add(lightMuted.getRgb());
            }  if (darkMuted != null) {
                colors.add(darkMuted.getRgb());
            }
            // setColors gets the same list the adapter already holds and reports the change, and
            // then the adapter is set on the list again.
            colorAdapter.setColors(colors);
            recycleView.setAdapter(colorAdapter);
        }
    }
    /**
     * Shows each color as a circle swatch. Tapping one applies it to the preview circle, the
     * wrapper background and gifHelper.bgColor.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
        private ArrayList<Integer> colors;
        public class ColorViewHolder extends RecyclerView.ViewHolder {

            public CircleImageView swatch;

            public ColorViewHolder(View view) {
                super(view);

                swatch =  view.findViewById(R.id.suggested);
            }
        }

        public ColorAdapter(ArrayList<Integer> colors) {
            this.colors = colors;
        }
        @Override
        public void onBindViewHolder(@NonNull Settings.ColorAdapter.ColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The click handler captures this binding's position and reads the list when the click
            // happens.
            holder.swatch.setImageDrawable(new ColorDrawable(colors.get(position)));
            holder.swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    colorPreview.setImageDrawable(new ColorDrawable(colors.get(position)));
                    gifWrapper.setBackgroundColor(colors.get(position));

                    gifHelper.bgColor = colors.get(position);
                }
            });
        }
        public void setColors(ArrayList<Integer> colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return colors.size();
        }
        @NonNull
        @Override
        public Settings.ColorAdapter.ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.suggested_color_item, parent, false);

            return new ColorViewHolder(itemView);
	    }
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveGifTask extends AsyncTask<byte[] , Void, String> {
        /**
         * The dialog is created with the task, so each SaveGifTask instance, which AsyncTask runs
         * only once, owns a single dialog.
         */
        final Dialog dialog = new Dialog(Settings.this);

        ImageView icon ;
        TextView titleTxt ;
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds a borderless loading dialog with a transparent background. It is shown only
            // if the activity is not finishing.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With cancelable set to false, the default back handling does not close the dialog,
            // so the key listener below is what lets back cancel it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.loading_dialog);
            icon = dialog.findViewById(R.id.dialog_icon2);
            icon.setImageResource(R.mipmap.gifs);
            titleTxt= dialog.findViewById(R.id.titledialog);
            titleTxt.setTypeface(font);

            if(!((Settings.this).isFinishing())) dialog.show();

            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        arg0.cancel();
                        return true;
                    }
                    return false;
                }
            });

        }

        @Override
        protected String doInBackground(byte[] ... params) {
            byte[] gif = params[0];
            // The file is named "Pixel" plus the current epoch milliseconds with a .gif suffix. It
            // goes in Pictures/GIF_Pixel/ on external storage, and the folder is created when
            // missing.
            String fileName = "Pixel" + System.currentTimeMillis() + ".gif";

            String SAVE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/GIF_Pixel/";
            File dir = new File(SAVE_PATH);

            // Returns null when the folder is missing and cannot be created, or the write fails.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }else{
                File file = new File(dir, fileName);
                String path = file.getAbsolutePath();
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bos.write(gif);
                    bos.flush();
                    bos.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write makes the task return null, which onPostExecute reports as a
                    // failed save.
                    path = null;
                }

                dialog.dismiss();
                return path;

            }
        }
        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            dialog.dismiss();
            if (path == null) {
                Toast.makeText(getApplicationContext(), "Saving failed", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(),"Done!" ,Toast.LENGTH_SHORT).show();
            Intent i = new Intent(Settings.this, CropActivity.class);
            i.putExtra("imggif", path);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



}
