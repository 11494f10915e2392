/*
 * Checks that StringListStore keeps lists in the default shared preferences under the given key.
 * Objects are stored as JSON joined by a separator and read back into the given class. Plain
 * string lists round-trip unchanged.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringListStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFavouritesListIsSavedAsJsonAndReadBack() {
        ArrayList<WallpaperItem> favourites = new ArrayList<>();
        favourites.add(new WallpaperItem("https://h/a.png", "first"));
        favourites.add(new WallpaperItem("https://h/b.jpg", "second"));
        new StringListStore(context).saveList("fav", favourites);

        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("fav", null);
        // Each item is written as JSON with url and name fields, with the separator between items.
        assertEquals("{\"url\":\"https://h/a.png\",\"name\":\"first\"}‚‗‚{\"url\":\"https://h/b.jpg\",\"name\":\"second\"}", stored);

        // A fresh store reads the same preferences, so nothing is carried in memory from one
        // instance to the next.
        ArrayList<WallpaperItem> read = new StringListStore(context).loadList("fav", WallpaperItem.class);
        assertEquals(2, read.size());
        assertEquals("second", read.get(1).getName());
        // The large URL is derived from the restored url, b.jpg becoming bl.jpg.
        assertEquals("https://h/bl.jpg", read.get(1).getLargeUrl());
    }

    @Test
    public void stringsRoundTripAndAMissingKeyIsEmpty() {
        StringListStore store = new StringListStore(context);
        // A key never written loads as an empty list, not null.
        assertTrue(store.loadStrings("favgif").isEmpty());
        store.saveStrings("favgif", new ArrayList<>(Arrays.asList("a", "b")));
        assertEquals(Arrays.asList("a", "b"), store.loadStrings("favgif"));
        // A null key fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> store.saveStrings(null, new ArrayList<>()));
    }
}
