/*
 * Robolectric test for UserGif, which receives a picked GIF's path in the "imggif" extra. On
 * create the screen copies the file into Pictures/PixelGifWallpapers and shows it. The set button
 * saves another copy into a GIF_Pixel folder, stores its URI under "path" in the "prefs"
 * preferences and starts the GIF Settings activity. A save that fails must show a toast, start
 * nothing and keep the stored path.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import maa.pixelwavewallpapers.GIFServices.Settings;
import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.MainLooper;
import testsupport.TestFiles;

@RunWith(RobolectricTestRunner.class)
public class UserGifTest {

    @Test
    public void aPickedGifIsCopiedShownSavedAndHandedToTheGifSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] gif;
        // The classpath resource frames.gif supplies the reference bytes every copy is compared
        // with.
        try (InputStream in = getClass().getResourceAsStream("/frames.gif")) {
            gif = in.readAllBytes();
        }
        // The picked file sits in the app cache under EasyImage/, and mkdirs creates that folder
        // first.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "EasyImage/picked.gif");
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), gif);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGif.class).putExtra("imggif", picked.getPath());
        UserGif screen = Robolectric.buildActivity(UserGif.class, intent).setup().get();
        File copies = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PixelGifWallpapers");
        // listFiles order is unspecified, so this check relies on the folder holding only the copy
        // made on create.
        assertArrayEquals(gif, Files.readAllBytes(copies.listFiles()[0].toPath()));
        ImageView preview = screen.findViewById(R.id.imageSelectTo);
        MainLooper.idleUntil(() -> preview.getDrawable() != null);

        screen.findViewById(R.id.set).performClick();
        // peek waits for the launch without taking the intent, so the next line can still read it.
        MainLooper.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Settings.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        String path = screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("path", null);
        assertNotNull(path);
        // The preference holds a URI string; Uri.parse(...).getPath() turns it back into the file
        // path.
        File saved = new File(Uri.parse(path).getPath());
        assertEquals("GIF_Pixel", saved.getParentFile().getName());
        assertArrayEquals(gif, Files.readAllBytes(saved.toPath()));

        // a save that cannot be written is reported, and the stored wallpaper stays
        TestFiles.replaceFolderWithAFile(saved.getParentFile());
        screen.findViewById(R.id.set).performClick();
        MainLooper.idleUntil(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        // A null intent here means the failed save started no second Settings launch.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(path, screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("path", null));
    }
}
