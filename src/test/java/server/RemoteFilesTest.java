/*
 * The recent-wallpapers list is fetched from RemoteUrls.recentoUrl with Volley, and a
 * WallpaperItem is built from the "img" and "name" of the first "bgs" entry. Glide then loads that
 * item's large image into a bitmap. Both steps deliver asynchronously, so each is awaited by
 * idling the main looper until a result slot is filled.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.wallpaper.RemoteUrls;
import app.wallpaper.WallpaperItem;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class RemoteFilesTest {

    @Test
    public void theRecentListIsServedAndGlideLoadsAnImageItNames() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        String[] body = new String[1];
        VolleyError[] error = new VolleyError[1];
        // Method 0 is Volley's GET. The success and error callbacks each fill their own
        // one-element array.
        Volley.newRequestQueue(context).add(new StringRequest(0, RemoteUrls.recentoUrl,
                response -> body[0] = response, e -> error[0] = e));
        // The wait ends on either outcome, so a failed request does not hang waiting for a body.
        MainLooper.idleUntil(() -> body[0] != null || error[0] != null);
        // Checking the error first reports the Volley failure itself, rather than a null body
        // failing to parse.
        assertEquals(null, error[0]);
        JSONObject first = new JSONObject(body[0]).getJSONArray("bgs").getJSONObject(0);
        WallpaperItem item = new WallpaperItem(first.getString("img"), first.getString("name"));

        Bitmap[] large = new Bitmap[1];
        // The CustomTarget keeps the decoded bitmap. onLoadCleared has nothing to release because
        // the bitmap is only read in this test.
        Glide.with(context).asBitmap().load(item.getLargeUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                large[0] = resource;
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
        MainLooper.idleUntil(() -> large[0] != null);
        // The loaded image must be 90 px wide.
        assertEquals(90, large[0].getWidth());
        assertTrue(item.getLargeUrl().endsWith("l.png"));
    }
}
