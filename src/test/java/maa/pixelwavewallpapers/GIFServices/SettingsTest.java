/*
 * Robolectric tests for the GIF Settings screen, which previews the GIF named by the "path"
 * preference and lets the user change its background, size, speed and rotation before applying or
 * cropping. storeAGif runs before every test: it grants storage permission, mounts external
 * storage, writes the frames.gif resource to GIF_Pixel/Pixel1.gif and stores its file URI under
 * "path". Because of that, the screen that open builds always finds a GIF. Tests then click
 * controls and read the preview view, the wrapper's background, the "prefs" and
 * "kosiGifWallpaperSettings" preferences and the started intents.
 */
package maa.pixelwavewallpapers.GIFServices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import maa.pixelwavewallpapers.Activities.CropActivity;
import maa.pixelwavewallpapers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;
import testsupport.MainLooper;
import testsupport.TestFiles;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The raw bytes of the test GIF, kept to compare with the copies the screen writes.
     */
    private byte[] gif;
    private String uri;

    @Before
    public void storeAGif() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (InputStream in = getClass().getResourceAsStream("/frames.gif")) {
            gif = in.readAllBytes();
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GIF_Pixel/Pixel1.gif");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), gif);
        uri = "file://" + file.getPath();
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("path", uri).commit();
    }

    private Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * The preview is the first child of gif_wrapper and is a droidsonroids GifImageView.
     */
    private static GifImageView preview(Settings screen) {
        return (GifImageView) ((LinearLayout) screen.findViewById(R.id.gif_wrapper)).getChildAt(0);
    }

    /**
     * The chosen background is read from the wrapper's ColorDrawable; the cast fails if the
     * background is any other kind of drawable.
     */
    private static int background(Settings screen) {
        return ((ColorDrawable) screen.findViewById(R.id.gif_wrapper).getBackground()).getColor();
    }

    /**
     * Depth-first search that returns the first view of the given type, the view itself included,
     * or null when none is found; it is used to reach the colour dialog's grid without an id.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theStoredGifPlaysAndTheBackgroundComesFromThePickerOrAPaletteSuggestion() throws Exception {
        Settings screen = open();
        // Three frames in the droidsonroids GifDrawable show the stored file was decoded as an
        // animation.
        assertEquals(3, ((GifDrawable) preview(screen).getDrawable()).getNumberOfFrames());

        // imageView2 opens the colour dialog; the swatch at index 3 is expected to be
        // rainbow_yellow, and picking it also closes the dialog.
        screen.findViewById(R.id.imageView2).performClick();
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GridLayout swatches = (GridLayout) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridLayout.class);
        swatches.getChildAt(3).performClick();
        assertEquals(ContextCompat.getColor(screen, R.color.rainbow_yellow), background(screen));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // The suggestions fill the recycler in the background, hence the wait; each is an
        // ImageView whose ColorDrawable colour becomes the background when clicked.
        RecyclerView suggestions = screen.findViewById(R.id.recycle);
        MainLooper.idleUntil(() -> suggestions.getChildCount() > 0);
        int suggested = ((ColorDrawable) ((ImageView) suggestions.getChildAt(0)).getDrawable()).getColor();
        suggestions.getChildAt(0).performClick();
        assertEquals(suggested, background(screen));
    }

    @Test
    public void sizeSpeedAndRotationStep() {
        Settings screen = open();
        GifImageView preview = preview(screen);
        // size_plus widens the preview by a factor of 1.5, truncated to an int, so for example 200
        // becomes 300.
        int width = preview.getLayoutParams().width;
        screen.findViewById(R.id.size_plus).performClick();
        assertEquals((int) (width * 1.5f), preview.getLayoutParams().width);
        // After two plus clicks and one minus click the stored "speed" is 1.5; one rotate click
        // turns the preview to 45 degrees.
        screen.findViewById(R.id.speed_plus).performClick();
        screen.findViewById(R.id.speed_plus).performClick();
        screen.findViewById(R.id.speed_minus).performClick();
        assertEquals(1.5f, screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getFloat("speed", 0), 0f);
        screen.findViewById(R.id.rotate).performClick();
        assertEquals(45f, preview.getRotation(), 0f);
    }

    @Test
    public void applySavesTheSettingsAndOpensTheGifWallpaperPicker() throws Exception {
        Settings screen = open();
        // Two rotate clicks make 90 degrees, the value zoomit then saves under "rotation".
        screen.findViewById(R.id.rotate).performClick();
        screen.findViewById(R.id.rotate).performClick();
        screen.findViewById(R.id.zoomit).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(screen, KosiTVGifWallpaperService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Applying writes the file the wallpaper service reads: the same URI, the untouched
        // blue_light background, a drawing area with a positive right edge, and the rotation.
        SharedPreferences saved = screen.getSharedPreferences("kosiGifWallpaperSettings", Context.MODE_PRIVATE);
        assertEquals(uri, saved.getString("uriGif", null));
        assertEquals(ContextCompat.getColor(screen, R.color.blue_light), saved.getInt("bgColor", 0));
        assertTrue(saved.getInt("rectDrawingArea_right", 0) > 0);
        assertEquals(90, saved.getInt("rotation", 0));
        // The screen finishes itself after starting the picker.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cropSavesTheGifAndOpensTheCropScreen() throws Exception {
        Settings screen = open();
        // cropit copies the GIF to a file and passes that file's path to CropActivity as the
        // "imggif" string extra.
        screen.findViewById(R.id.cropit).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertArrayEquals(gif, Files.readAllBytes(new File(crop.getStringExtra("imggif")).toPath()));

        // a GIF that cannot be written is reported and not handed on
        TestFiles.replaceFolderWithAFile(new File(crop.getStringExtra("imggif")).getParentFile());
        // With the copy's folder now a plain file, this second click cannot write the GIF.
        screen.findViewById(R.id.cropit).performClick();
        MainLooper.idleUntil(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        // Null is expected because the first crop intent was already taken off the queue, so any
        // new start would show up here.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
