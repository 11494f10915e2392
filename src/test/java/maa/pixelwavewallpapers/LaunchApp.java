/*
 * Starts MainActivity, waits until the first grid item is a thumbnail and every grid child holds a
 * drawable, then prints one line per view and draws the decor view into a PNG. launch runs these
 * steps in order, with loaded as its wait condition and dump walking the view tree. The activity
 * controller is closed by try-with-resources once the screenshot is written.
 */
package maa.pixelwavewallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import maa.pixelwavewallpapers.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import testsupport.MainLooper;

/**
 * Not a test (surefire's default includes skip this name): starts the app from its launcher
 * activity under Robolectric, with the user's storage permission granted, waits for the Recent
 * grid to fill from the served list, prints what the screen shows and saves a screenshot.
 * Run: mvn -B test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        // Permission and mounted storage are set before setup so that the activity already sees
        // them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView grid = activity.findViewById(R.id.rc);
            // loaded alone would pass on an empty grid, so the wait also needs at least one child
            // and a first child that is a thumbnail.
            MainLooper.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).getId() == R.id.thumbnail && loaded(grid));
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + activity.getClass().getName() + ", window " + root.getWidth() + "x" + root.getHeight());
            dump(root, "  ");
            // The bitmap takes the decor view's laid-out size; createBitmap throws if either side
            // is zero.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            // The output folder comes from the launch.out system property and defaults to
            // target/launch under the working directory.
            File dir = new File(System.getProperty("launch.out", "target/launch"));
            dir.mkdirs();
            File png = new File(dir, "main.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        }
    }

    /**
     * Returns false at the first child without a drawable; the cast throws if a child is not an
     * ImageView, and an empty grid returns true.
     */
    private static boolean loaded(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((android.widget.ImageView) grid.getChildAt(i)).getDrawable() == null) return false;
        }
        return true;
    }

    private static void dump(View v, String indent) {
        // Text is added, in quotes, only for a TextView whose text is not empty.
        String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Each line shows the class name, the id's resource entry name when there is an id, the
        // size, "(hidden)" for INVISIBLE or GONE, and the text.
        System.out.println(indent + v.getClass().getSimpleName()
                + (v.getId() != View.NO_ID ? " #" + v.getResources().getResourceEntryName(v.getId()) : "")
                + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() != View.VISIBLE ? " (hidden)" : "") + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are printed with two more spaces of indent, so the nesting shows in the
            // output.
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
