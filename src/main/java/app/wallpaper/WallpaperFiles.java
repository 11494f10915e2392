/*
 * Gives two fixed GIF paths in the app's private files directory, one for the current live
 * wallpaper and one for a temporary copy, chosen by isTemp.
 */
package app.wallpaper;

import android.content.Context;

import java.io.File;

public class WallpaperFiles {

    public static File getWallpaperFile(Context context, boolean isTemp) {

        File wallpaperFile;
        if (isTemp) {
            wallpaperFile = getTempWallpaperFile(context);
        } else {
            wallpaperFile = new File(context.getFilesDir(), "currentlivewall.gif");
        }
        return wallpaperFile;

    }

    public static File getTempWallpaperFile(Context context) {
        return new File(context.getFilesDir(), "currenttemplivewall.gif");
    }
}
