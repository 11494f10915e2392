/*
 * Checks that the GIF crop screen crops every frame of an animated GIF to its crop box. It also
 * checks that the result is written to the temp wallpaper file and that the live wallpaper picker
 * opens for GIFWallpaperService. writeGif builds a two-frame source whose left and right halves
 * have distinct colours, so the colour at a given cropped pixel shows exactly where the box cut
 * the source.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.wallpaper.WallpaperFiles;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Services.GIFWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Two frames of 64x48: red left half and blue right half, then green and yellow. */
    static File writeGif(File file) throws Exception {
        AnimatedGifWriter writer = new AnimatedGifWriter();
        writer.setDelay(100);
        try (FileOutputStream out = new FileOutputStream(file)) {
            writer.start(out);
            int[][] halves = {{Color.RED, Color.BLUE}, {Color.GREEN, Color.YELLOW}};
            for (int[] colours : halves) {
                Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                for (int x = 0; x < 64; x++)
                    for (int y = 0; y < 48; y++) frame.setPixel(x, y, colours[x < 32 ? 0 : 1]);
                writer.addFrame(frame);
            }
            writer.finish();
        }
        return file;
    }

    @Test
    public void everyFrameIsCroppedToTheBoxEncodedAndSetAsTheGifWallpaper() throws Exception {
        File gif = writeGif(new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.gif"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtra("imggif", gif.getPath());
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // the box starts as a 24 px square in the middle of the GIF: 20..44 across, 12..36 down
        MainLooper.idleUntil(() -> !((maa.pixelwavewallpapers.Utils.GIFCropper) screen.findViewById(R.id.CropView)).getCropRect().isEmpty());

        screen.findViewById(R.id.save).performClick();
        // Cropping and encoding finish after the click returns, so the looper is idled until the
        // picker is started for a result.
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // getNext removes the recorded intent, so the peek after the second tap can only see a
        // newly started picker.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(screen, GIFWallpaperService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // a second tap writes the same two frames again, not four
        screen.findViewById(R.id.save).performClick();
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        // BitmapPoolAdapter keeps no bitmaps, so every decoded frame is a new bitmap.
        StandardGifDecoder cropped = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        cropped.read(Files.readAllBytes(WallpaperFiles.getTempWallpaperFile(screen).toPath()));
        assertEquals(2, cropped.getFrameCount());
        // The decoder starts before the first frame, so advance must come before each
        // getNextFrame.
        cropped.advance();
        Bitmap first = cropped.getNextFrame();
        assertEquals(24, first.getWidth());
        assertEquals(24, first.getHeight());
        // The box begins at x = 20, so cropped x 11 is source x 31, the last red column, and
        // cropped x 12 is source x 32, the first blue column.
        assertEquals(Color.RED, first.getPixel(11, 5));
        assertEquals(Color.BLUE, first.getPixel(12, 5));
        cropped.advance();
        // Cropped (20, 20) is source (40, 32), which lies in the right half, so the second frame
        // shows yellow there.
        assertEquals(Color.YELLOW, cropped.getNextFrame().getPixel(20, 20));
    }
}
