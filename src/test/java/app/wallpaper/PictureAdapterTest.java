/*
 * Checks that PictureAdapter loads a row's image file into its ImageView. The row is created,
 * given a size and bound, and the test then waits for the load, which finishes later.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;

import model.PictureItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainLooper;
import testsupport.TestFiles;

@RunWith(RobolectricTestRunner.class)
public class PictureAdapterTest {

    @Test
    public void aRowShowsItsPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = TestFiles.solidPng(new File(context.getCacheDir(), "green.png"), 20, 20, Color.GREEN);
        ArrayList<PictureItem> items = new ArrayList<>();
        items.add(new PictureItem(file.getAbsolutePath()));
        PictureAdapter adapter = new PictureAdapter(context, items);
        CatViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // An exact 100 by 100 layout gives the image view a non-zero size before binding.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.itemView.layout(0, 0, 100, 100);
        adapter.onBindViewHolder(row, 0);
        // The image arrives later through the main looper, so the test waits until a
        // BitmapDrawable is set.
        MainLooper.idleUntil(() -> row.imageView.getDrawable() instanceof BitmapDrawable);
        // The pixel shows that the green file itself was displayed, not some other drawable.
        assertEquals(Color.GREEN, ((BitmapDrawable) row.imageView.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
