package app.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import model.PictureItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class PictureAdapterTest {

    @Test
    public void aRowShowsItsPicture() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File file = new File(context.getCacheDir(), "green.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<PictureItem> items = new ArrayList<>();
        items.add(new PictureItem(file.getAbsolutePath()));
        PictureAdapter adapter = new PictureAdapter(context, items);
        CatViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.itemView.layout(0, 0, 100, 100);
        adapter.onBindViewHolder(row, 0);
        MainLooper.idleUntil(() -> row.imageView.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.GREEN, ((BitmapDrawable) row.imageView.getDrawable()).getBitmap().getPixel(5, 5));
    }
}
