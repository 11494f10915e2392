/*
 * Stores a list of strings under one SharedPreferences key as a single string, joined by a fixed
 * separator. WallpaperItem lists go through the same path: Gson turns each item into one JSON
 * string on save and parses it back on load, keeping the order.
 */
package app.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class StringListStore {
    private SharedPreferences prefs;
    private String defaultValue = "";

    public StringListStore(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
    public ArrayList<WallpaperItem> loadList(String key, Class<WallpaperItem> clazz) {
        Gson gson = new Gson();
        ArrayList<String> stringList = loadStrings(key);
        ArrayList<WallpaperItem> itemList = new ArrayList<>();
        for(String json: stringList) {
            // Each stored string is parsed back into an instance of clazz.
            itemList.add(gson.fromJson(json, clazz));
        }
        return itemList;
    }

    public void saveList(String key, ArrayList<WallpaperItem> list) {
        requireKey(key);
        Gson gson = new Gson();
        ArrayList<String> stringList = new ArrayList<String>();
        for(Object o: list) {
            stringList.add(gson.toJson(o));
        }
        saveStrings(key, stringList);
    }

    public void saveStrings(String key, ArrayList<String> strings) {
        requireKey(key);
        String[] array = strings.toArray(new String[strings.size()]);
        // apply writes asynchronously, so the new value can be read from prefs at once but may
        // reach disk later.
        prefs.edit().putString(key, TextUtils.join("‚‗‚", array)).apply();
    }

    /**
     * A null key throws NullPointerException. Only the save methods call this check.
     */
    public void requireKey(String key) {
        if(key == null)
            throw new NullPointerException();
    }

    public ArrayList<String> loadStrings(String key) {
        return new ArrayList<String>(Arrays.asList(
           TextUtils.split(prefs.getString(key, defaultValue), "‚‗‚")
        ));
    }
}
