/*
 * Robolectric tests for three simple screens: AboutUs, ProActivity and FavoriteActivity. opened()
 * reads the data string of the next intent a screen started, so each click is checked by the link
 * or detail screen it launches. The favourites test seeds three lists through StringListStore
 * before the activity is built. It then switches tabs and checks which detail activity, image URL
 * and name the first and last rows open.
 */
package maa.pixelwavewallpapers.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.StringListStore;
import app.wallpaper.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

import maa.pixelwavewallpapers.DisplayActivities.Pop;
import maa.pixelwavewallpapers.DisplayActivities.PopforGif;
import maa.pixelwavewallpapers.DisplayActivities.pop_for_live;
import maa.pixelwavewallpapers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private static String opened(android.app.Activity screen) {
        // getNextStartedActivity takes intents off in launch order; a click that launched nothing
        // would fail here on a null intent.
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void aboutUsOpensEachLinkItsButtonNames() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        about.findViewById(R.id.facebook).performClick();
        assertEquals("https://www.facebook.com/example.developer", opened(about));
        about.findViewById(R.id.instagram).performClick();
        // The second social link's intent must also name a target package, not only a URL.
        Intent instagram = shadowOf(about).getNextStartedActivity();
        assertEquals("https://www.instagram.com/example_developer", instagram.getDataString());
        assertEquals("com.instagram.android", instagram.getPackage());
        about.findViewById(R.id.pp_btn).performClick();
        assertEquals("http://apps.example/privacypolicy.html", opened(about));
        // This layout's shuffle button must stay hidden on this screen.
        assertEquals(View.GONE, about.findViewById(R.id.shufflebtn).getVisibility());
    }

    @Test
    public void theProScreenOpensTheProStorePageAndBackCloses() {
        ProActivity pro = Robolectric.buildActivity(ProActivity.class).setup().get();
        pro.findViewById(R.id.proVersionButton).performClick();
        // Only the end of the store address is checked, namely the pro package id.
        assertTrue(opened(pro).endsWith("id=com.example.wallpaperspro"));
        pro.findViewById(R.id.back).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void favouritesShowEachStoredListNewestFirstAndOpenTheirDetailScreens() throws Exception {
        StringListStore store = new StringListStore(RuntimeEnvironment.getApplication());
        // Lists are stored oldest first, and the screen is expected to show them newest first: row
        // 0 is the last stored item and the last row is the first.
        store.saveList("fav", new ArrayList<>(List.of(new WallpaperItem("https://files.example/img/recent3.webp", "Oldest"),
                new WallpaperItem("https://files.example/img/recent1.png", "Old"), new WallpaperItem("https://files.example/img/recent2.png", "New"))));
        store.saveList("favgif", new ArrayList<>(List.of(new WallpaperItem("https://files.example/gif/gifs1.gif", "Gif"))));
        store.saveList("favlive", new ArrayList<>(List.of(new WallpaperItem("https://files.example/gif/live2.webp", "Webp"),
                new WallpaperItem("https://files.example/gif/live1.gif", ""))));
        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();

        // The oldest entries' URLs lack the large suffix and open as stored.
        Object[][] tabs = {{R.id.wallpapers, Pop.class, "https://files.example/img/recent2l.png", "New", "https://files.example/img/recent3.webp"},
                {R.id.gifs, PopforGif.class, "https://files.example/gif/gifs1.gif", "Gif", null},
                {R.id.live, pop_for_live.class, "https://files.example/gif/live1.gif", "Unknown", "https://files.example/gif/live2.webp"}};
        for (Object[] tab : tabs) {
            favourites.findViewById((int) tab[0]).performClick();
            MainLooper.idleUntil(() -> {
                RecyclerView list = favourites.findViewById(R.id.rc);
                return list != null && list.getChildCount() > 0 && list.getAdapter().getItemCount() != 6;
            });
            RecyclerView list = favourites.findViewById(R.id.rc);
            list.getChildAt(0).performClick();
            // Each tab's first row must launch its own detail class, with the URL and name passed
            // as the "img" and "name" extras.
            Intent detail = shadowOf(favourites).getNextStartedActivity();
            assertEquals(((Class<?>) tab[1]).getName(), detail.getComponent().getClassName());
            assertEquals(tab[2], detail.getStringExtra("img"));
            assertEquals(tab[3], detail.getStringExtra("name"));
            if (tab[4] != null) {
                list.getChildAt(list.getChildCount() - 1).performClick();
                assertEquals(tab[4], shadowOf(favourites).getNextStartedActivity().getStringExtra("img"));
            }
        }
        View placeholder = favourites.findViewById(R.id.bannerPlaceHolder);
        // Once the tabs are checked, the banner placeholder must become visible; back then
        // finishes the screen.
        MainLooper.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        favourites.findViewById(R.id.back).performClick();
        assertTrue(favourites.isFinishing());
    }
}
