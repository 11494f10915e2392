package app.wallpaper;

import android.view.View;

/**
 * Callback for a menu action, receiving the view and the Artist involved.
 */
public interface ItemMenuListener {
    void onItemMenu(View view, Artist artist);
}
