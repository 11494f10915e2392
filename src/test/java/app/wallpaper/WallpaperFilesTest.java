/*
 * Checks where PictureFiles and WallpaperFiles put files, that FileCopier overwrites a target
 * completely and rejects unusable paths, and that MediaScanNotifier broadcasts a scan request.
 * Image files go to a named folder in the public Pictures directory only while external storage is
 * mounted. Otherwise they go to the app's files directory.
 */
package app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFilesTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void picturesFolderIsMadeAndImageFilesAreNamedByTime() {
        // The call creates the folder, not just its path.
        String dir = PictureFiles.getPicturesDirectory("Sticker");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(new File(pictures, "Sticker").getAbsolutePath(), dir);
        assertTrue(new File(dir).isDirectory());

        // External storage is not mounted at this point, so the file falls back to the files
        // directory.
        File unmounted = PictureFiles.createImageFile(context, "Pixelwave Quotes");
        assertEquals(context.getFilesDir(), unmounted.getParentFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = PictureFiles.createImageFile(context, "Pixelwave Quotes");
        assertEquals(new File(pictures, "Pixelwave Quotes").getAbsolutePath(), image.getParent());
        // The name is eight digits, an underscore, six digits and .jpg.
        assertTrue(image.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // Only the path is made; the file itself is not created.
        assertFalse(image.exists());
    }

    @Test
    public void theTempWallpaperIsCopiedOverTheCurrentOne() throws Exception {
        // true picks the temporary wallpaper file, and false the current one in the files
        // directory.
        File temp = WallpaperFiles.getWallpaperFile(context, true);
        File current = WallpaperFiles.getWallpaperFile(context, false);
        assertEquals(WallpaperFiles.getTempWallpaperFile(context), temp);
        assertEquals(context.getFilesDir(), current.getParentFile());
        byte[] gif = new byte[3000];
        for (int i = 0; i < gif.length; i++) gif[i] = (byte) i;
        Files.write(temp.toPath(), gif);
        // The current file is longer than the source, so the byte comparison shows the target is
        // truncated, not merely overwritten from the start.
        Files.write(current.toPath(), new byte[5000]);

        FileCopier.copyFile(temp, current);
        assertArrayEquals(gif, Files.readAllBytes(current.toPath()));
        // A missing source, or a directory as the target, throws FileNotFoundException.
        assertThrows(FileNotFoundException.class,
                () -> FileCopier.copyFile(new File(context.getFilesDir(), "missing.gif"), current));
        assertThrows(FileNotFoundException.class, () -> FileCopier.copyFile(temp, context.getFilesDir()));
    }

    @Test
    public void aSavedFileIsAnnouncedToTheMediaScanner() {
        // connecting calls onMediaScannerConnected, and the scan that follows may already have
        // closed the connection, so the test does not call it a second time
        new MediaScanNotifier(context, "/sdcard/Pictures/GIF_Pixel/a.gif", "image/gif");
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // The broadcast carries the scan-file action and the path as a file URI.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        assertEquals("file:///sdcard/Pictures/GIF_Pixel/a.gif", sent.get(0).getDataString());
    }
}
