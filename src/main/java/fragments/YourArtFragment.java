/*
 * The Nature grid screen, pointed at RemoteUrls.artUrl instead of its own list.
 */
package fragments;

import app.wallpaper.RemoteUrls;
import app.wallpaper.ui.NatureFragment;

/**
 * The Your Art grid: the Nature grid's screen on the readers' art list.
 */
public class YourArtFragment extends NatureFragment {

    @Override
    protected String listUrl() {
        return RemoteUrls.artUrl;
    }
}
