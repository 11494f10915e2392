/*
 * Builds a quote image by layering text stickers and picture stickers on a StickerView, then
 * saving the result to a file. Text comes from an entry dialog. A separate font dialog sets the
 * shared selectedTypeface, which is read only when the text sticker is built. Pictures come either
 * from the gallery-pick result or from the StickerSheetFragment callback, and both paths end in a
 * DrawableSticker. Saving runs only after the interstitial closes or fails. On API 23 and up it
 * needs write-storage permission, and if that was missing the save is finished inside the
 * permission-result callback.
 */
package maa.pixelwavewallpapers.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.wallpaper.InterstitialAdManager;
import app.wallpaper.PictureFiles;

import com.xiaopo.flying.sticker.StickerView;

import app.wallpaper.ui.StickerSheetFragment;

import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import maa.pixelwavewallpapers.R;

import ru.katso.livebutton.LiveButton;

/**
 * Activity that also receives bitmaps picked in the sticker sheet, because it registers itself as
 * that sheet's StickerListener in onCreate.
 */
public class QuotesMaker extends AppCompatActivity implements StickerSheetFragment.StickerListener {

    ImageView imageView;
    int[] rainbowColors, gradientColors;
    StickerSheetFragment chooserDialog;
    private int flamingoColor;
    /**
     * Text color given to every text sticker added from the add-text dialog, resolved from
     * resources in onCreate.
     */
    private int wydashbiColor;
    Typeface defaultTypeface;
    private static final String TAG = QuotesMaker.class.getSimpleName();
    LiveButton changeBackButton, saveButton, addTextButton, stickersButton;
    private StickerView stickerView;

    private Bitmap pickedBitmap;

    private InterstitialAdManager interstitialAd;
    /**
     * Font for the next text sticker; it starts as defaultTypeface, the font dialog replaces it,
     * and addTextSticker reads it.
     */
    private Typeface selectedTypeface;

    /**
     * True while the sticker control icons are removed, flipped on each sticker click so the next
     * click restores them.
     */
    private boolean stickersHidden;


    /**
     * Wraps the bitmap in a BitmapDrawable using this activity's resources, so density scaling
     * follows the app's display metrics.
     */
    private void addBitmapSticker(Bitmap bitmap) {
        Drawable d = new BitmapDrawable(getResources(), bitmap);
        stickerView.addSticker(new DrawableSticker(d));
    }

    /**
     * If the system says a rationale should be shown, only a toast appears and no request is made;
     * otherwise request code 1 is used, which onRequestPermissionsResult matches to finish the
     * save.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

    }

    /**
     * On API 23 and up the runtime permission is checked, and when it is missing the method
     * returns after requesting it, so the actual save happens later in onRequestPermissionsResult.
     * Below 23 the permission is granted at install and the save runs directly, passing "Sticker"
     * instead of "Pixelwave Quotes" to PictureFiles.createImageFile.
     */
    private void saveImage() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (hasStoragePermission()) {
                File bitmapFile = PictureFiles.createImageFile(this, "Pixelwave Quotes");
                if (bitmapFile != null) {
                    // The StickerView renders itself with every current sticker into the given
                    // file.
                    stickerView.save(bitmapFile);
                    Toast.makeText(this, "Image Saved In Gallery", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                }
            } else {
                requestStoragePermission();
            }
        } else {
            File bitmapFile = PictureFiles.createImageFile(this, "Sticker");
            if (bitmapFile != null) {
                stickerView.save(bitmapFile);
                Toast.makeText(this, "Image Saved In Gallery", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Dialog for entering sticker text; its Font button opens the font chooser on top while this
     * dialog stays open, so the chosen font applies when OK is pressed here.
     */
    private void showAddTextDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.addtextdialog);

        final TextView titleText = (TextView) dialog.findViewById(R.id.titledialog);
        final TextView titleOneText = (TextView) dialog.findViewById(R.id.titleone);
        final LiveButton ok = (LiveButton) dialog.findViewById(R.id.ok);
        final LiveButton color = (LiveButton) dialog.findViewById(R.id.color);
        final LiveButton closeButton = (LiveButton) dialog.findViewById(R.id.close);
        final LiveButton fontButton = (LiveButton) dialog.findViewById(R.id.font);

        final EditText editText = (EditText) dialog.findViewById(R.id.editext);
        titleOneText.setTypeface(defaultTypeface);
        titleText.setTypeface(defaultTypeface);

        color.setTypeface(defaultTypeface);
        ok.setTypeface(defaultTypeface);
        closeButton.setTypeface(defaultTypeface);
        fontButton.setTypeface(defaultTypeface);


        fontButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showFontDialog();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        dialog.show();

        // Registering the OK listener after show() still works because clicks are delivered later
        // on the UI thread.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before the empty check, so an empty entry shows a toast and
                // the user must reopen the dialog.
                dialog.dismiss();

                if (editText.getText().toString().isEmpty()) {
                    Toast.makeText(QuotesMaker.this, "Field empty", Toast.LENGTH_SHORT).show();

                } else {
                    // The sticker takes selectedTypeface as it is at this moment, so a font picked
                    // after OK does not change stickers already added.
                    addTextSticker(view, editText.getText().toString(), wydashbiColor);

                }

            }
        });
    }

    /**
     * Font chooser where picking a radio button applies the font at once. Outside touches do not
     * close it; only Close or the back key do.
     */
    private void showFontDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fontchooser);

        final TextView titleText = (TextView) dialog.findViewById(R.id.titledialog);
        titleText.setTypeface(defaultTypeface);
        final TextView titleOneText = (TextView) dialog.findViewById(R.id.titleone);
        final LiveButton ok = (LiveButton) dialog.findViewById(R.id.ok);

        final LiveButton closeButton = (LiveButton) dialog.findViewById(R.id.close);
        closeButton.setTypeface(defaultTypeface);
        titleOneText.setTypeface(defaultTypeface);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        // OK is hidden, so the radio listener is the only place a choice takes effect.
        ok.setVisibility(View.GONE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });


        // All four typefaces are loaded from assets each time the dialog opens, and each is also
        // applied to its own radio button as a preview.
        final Typeface fourTypeface = Typeface.createFromAsset(getAssets(), "04B_30__.TTF");
        final Typeface alkhemikalTypeface = Typeface.createFromAsset(getAssets(), "Alkhemikal.ttf");
        final Typeface digitalDiscoTypeface = Typeface.createFromAsset(getAssets(), "DigitalDisco.ttf");
        final Typeface minecraftTypeface = Typeface.createFromAsset(getAssets(), "Minecraft.ttf");
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.fonts);

        final TextView fourText = (RadioButton) dialog.findViewById(R.id.fourb);
        fourText.setTypeface(fourTypeface);

        final TextView alkhemikal = (RadioButton) dialog.findViewById(R.id.alkhemikal);
        alkhemikal.setTypeface(alkhemikalTypeface);

        final TextView digitalDisco = (RadioButton) dialog.findViewById(R.id.digitaldisco);
        digitalDisco.setTypeface(digitalDiscoTypeface);

        final TextView mineCraft = (RadioButton) dialog.findViewById(R.id.minecraft);
        mineCraft.setTypeface(minecraftTypeface);


        // Maps the checked id to its typeface; any other id, such as -1 when the group is cleared,
        // falls back to defaultTypeface.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.fourb) {
                    selectedTypeface = fourTypeface;

                } else if (i == R.id.alkhemikal) {
                    selectedTypeface = alkhemikalTypeface;

                } else if (i == R.id.digitaldisco) {
                    selectedTypeface = digitalDiscoTypeface;

                } else if (i == R.id.minecraft) {
                    selectedTypeface = minecraftTypeface;

                } else {
                    selectedTypeface = defaultTypeface;

                }
            }
        });


        // Showing a dialog while the activity is finishing would fail because the window token is
        // gone, so it is skipped then.
        if (!isFinishing()) {
            dialog.show();
        }
        // Because the dialog is not cancelable, the back key is caught here and cancels it
        // explicitly, consuming the event.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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


    /**
     * Request code 0 is the value onActivityResult checks to recognise the picked image.
     */
    public void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(intent, 0);

    }

    /**
     * Text, typeface, color and alignment are all set before resizeText, so the sizing is computed
     * from the final values.
     */
    public void addTextSticker(View view, String text, int textColor) {
        TextSticker sticker = new TextSticker(this);

        sticker.setText(text);
        sticker.setTypeface(selectedTypeface);
        sticker.setTextColor(textColor);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();
        stickerView.addSticker(sticker);

    }


    /**
     * Handles the gallery pick: the chosen Uri is decoded at full size into pickedBitmap and added
     * as a DrawableSticker. A decode IOException leaves pickedBitmap null and shows a toast
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();


                try {
                    pickedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                } catch (IOException e) {
                    e.printStackTrace();
                    pickedBitmap = null;
                }

                if (pickedBitmap == null) {
                    Toast.makeText(QuotesMaker.this, "null", Toast.LENGTH_SHORT).show();
                } else {
                    Drawable d = new BitmapDrawable(getResources(), pickedBitmap);
                    stickerView.addSticker(new DrawableSticker(d));

                }

            } else {
                Toast.makeText(QuotesMaker.this, "No image selected", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Binds the buttons and the StickerView, loads the shared font and colors, sets up the three
     * corner icons, and wires add-text, stickers and save.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quotes_maker);

        saveButton = (LiveButton) findViewById(R.id.save);

        interstitialAd = new InterstitialAdManager(this);

        changeBackButton = (LiveButton) findViewById(R.id.changeback);
        imageView = (ImageView) findViewById(R.id.imageview);


        defaultTypeface = Typeface.createFromAsset(getAssets(), "ARCADECLASSIC.TTF");
        // Text stickers use the default arcade font until the font dialog changes it.
        selectedTypeface = defaultTypeface;


        flamingoColor = ContextCompat.getColor(this, R.color.flamingo);
        wydashbiColor = ContextCompat.getColor(this, R.color.wydashbi);
        rainbowColors = getResources().getIntArray(R.array.default_rainbow);
        gradientColors = getResources().getIntArray(R.array.default_rainbow);


        saveButton.setTypeface(defaultTypeface);

        stickersButton = (LiveButton) findViewById(R.id.stickersbtn);
        stickersButton.setTypeface(defaultTypeface);

        changeBackButton.setTypeface(defaultTypeface);
        addTextButton = (LiveButton) findViewById(R.id.addtext);
        stickerView = (StickerView) findViewById(R.id.sticker_view);


        // The top-left icon deletes the sticker, the bottom-right icon (drawn with the delete
        // image) zooms it, and the top-right icon flips it horizontally.
        Drawable closeDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp);
        BitmapStickerIcon close = new BitmapStickerIcon(closeDrawable, BitmapStickerIcon.LEFT_TOP);
        close.setIconEvent(new DeleteIconEvent());

        Drawable deleteDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_delete_white_18dp);
        BitmapStickerIcon delete = new BitmapStickerIcon(deleteDrawable, BitmapStickerIcon.RIGHT_BOTOM);
        delete.setIconEvent(new ZoomIconEvent());

        Drawable flipDrawable = ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp);
        BitmapStickerIcon flip = new BitmapStickerIcon(flipDrawable, BitmapStickerIcon.RIGHT_TOP);
        flip.setIconEvent(new FlipHorizontallyEvent());

        // Kept final so the click listener below can restore this same list after hiding the
        // icons.
        final ArrayList<BitmapStickerIcon> icons = new ArrayList<>();
        icons.add(close);
        icons.add(delete);
        icons.add(flip);

        stickerView.setIcons(icons);
        stickerView.setLocked(false);
        // Constrained mode keeps stickers inside the view bounds while they are dragged.
        stickerView.setConstrained(true);
        flip.setIconEvent(new FlipHorizontallyEvent());

        addTextButton.setTypeface(defaultTypeface);
        addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAddTextDialog();
            }
        });
        // Only the click callback changes state; the other callbacks just log.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(Sticker sticker) {

                // Toggles the sticker control icons on and off
                if (!stickersHidden) {
                    // An empty icon list removes the corner controls from every sticker, letting
                    // the user preview the image without them.
                    ArrayList<BitmapStickerIcon> noIcons = new ArrayList<>();
                    stickerView.setIcons(noIcons);
                    stickersHidden = true;
                } else {
                    stickerView.setIcons(icons);
                    stickersHidden = false;
                }

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
                Log.d(TAG, "onStickerDragFinished");
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click");
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
                Log.d(TAG, "onStickerFlipped");
            }

            @Override
            public void onStickerAdded(Sticker sticker) {
                Log.d(TAG, "onStickerAdded");
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
                Log.d(TAG, "onStickerDeleted");
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
                Log.d(TAG, "onStickerZoomFinished");
            }
        });

        // A single sheet instance is created once and reopened on each "From App" click; its picks
        // arrive in onStickerSelected.
        chooserDialog = new StickerSheetFragment();

        chooserDialog.setStickerListener(this);

        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The source-chooser dialog is rebuilt on every click, with texts and font set in
                // code instead of the layout.
                final Dialog dialog = new Dialog(QuotesMaker.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.stickers_source_chooser);

                final TextView titleText = (TextView) dialog.findViewById(R.id.titledialog);
                final LiveButton galleryButton = (LiveButton) dialog.findViewById(R.id.gallerytxt);
                final LiveButton appButton = (LiveButton) dialog.findViewById(R.id.apptxt);
                final TextView txtstickers = (TextView) dialog.findViewById(R.id.txtstickers);


                titleText.setText("Sticker Chooser");
                galleryButton.setText("From  Gallery");
                appButton.setText("From App");
                txtstickers.setText("Select Sticker");


                titleText.setTypeface(defaultTypeface);
                galleryButton.setTypeface(defaultTypeface);
                appButton.setTypeface(defaultTypeface);
                txtstickers.setTypeface(defaultTypeface);


                galleryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The gallery intent starts first, then the chooser closes; the result
                        // arrives in onActivityResult with request code 0.
                        pickImageFromGallery();
                        dialog.dismiss();
                    }
                });

                appButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The sheet's own tag is reused as its fragment-manager tag.
                        chooserDialog.show(getSupportFragmentManager(),
                                chooserDialog.getTag());
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both callbacks call saveImage, so the image is saved whether the ad was shown
                // and closed or could not be shown.
                interstitialAd.showInterstitial(new InterstitialAdManager.InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        saveImage();
                    }
                    @Override
                    public void onAdFailed() {
                        saveImage();
                    }
                });
            }
        });
    }

    /**
     * For request code 1, a grant repeats the API 23 save path from saveImage. A denial or an
     * empty result array, which happens when the request is interrupted, only logs and saves
     * nothing.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                File bitmapFile = PictureFiles.createImageFile(this, "Pixelwave Quotes");
                if (bitmapFile != null) {
                    stickerView.save(bitmapFile);
                    Toast.makeText(this, "Image Saved In Gallery", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "the file is null", Toast.LENGTH_SHORT).show();
                }

            } else {

                Log.e("value", "Permission Denied, You cannot use local drive .");
            }
        }
    }


    /**
     * Compares the current grant state of the write-storage permission with PERMISSION_GRANTED.
     */
    private boolean hasStoragePermission() {
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Callback from StickerSheetFragment; the chosen bitmap becomes a movable sticker.
     */
    @Override
    public void onStickerSelected(Bitmap bitmap) {
        addBitmapSticker(bitmap);

    }
}
