package app.wallpaper;

import android.view.View;

/**
 * Callback that receives the tapped view together with its wallpaper item.
 */
public interface ItemClickListener {
    void onItemClick(View view, WallpaperItem wallpaperItem);
}
