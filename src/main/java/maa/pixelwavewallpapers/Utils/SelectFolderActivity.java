/*
 * Builds its list from Pictures and the folders directly inside it, one level deep. The same array
 * serves both the adapter and click handling. imageFilter is shared with WallpaperChangeWorker, so
 * the folder list and the auto changer follow the same file rule.
 */
package maa.pixelwavewallpapers.Utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import app.wallpaper.FolderAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the picture folders (Pictures and the folders in it) with their image count and first
 * image; the folder tapped goes back to the caller as the "folder" extra.
 */
public class SelectFolderActivity extends ListActivity {

    /** Accepts the image files a wallpaper can be made from. */
    public static final FileFilter imageFilter = file -> {
        // Locale.ROOT keeps the lower-casing fixed across device languages, so IMG.JPG matches
        // .jpg anywhere. Directories are excluded by isFile.
        String name = file.getName().toLowerCase(Locale.ROOT);
        return file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"));
    };

    private String[] folders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ArrayList<String> paths = new ArrayList<>();
        // Pictures itself is always the first entry, even when it has no subfolders.
        paths.add(pictures.getAbsolutePath());
        // listFiles returns null when the directory cannot be listed, and then only Pictures is
        // offered.
        File[] children = pictures.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) paths.add(child.getAbsolutePath());
        }
        folders = paths.toArray(new String[0]);
        setListAdapter(new FolderAdapter(this, 0, folders));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position indexes folders directly, since the adapter was built from the same array in
        // the same order.
        setResult(RESULT_OK, new Intent().putExtra("folder", folders[position]));
        finish();
    }
}
