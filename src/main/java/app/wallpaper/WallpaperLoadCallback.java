/*
 * Receives either the loaded list of WallpaperItem objects or the load's exception.
 */
package app.wallpaper;

import java.util.List;

public interface WallpaperLoadCallback {
    void onLoaded(List<WallpaperItem> nodeList);
    void onError(Exception e);
}
