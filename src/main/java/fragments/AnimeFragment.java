/*
 * Reuses the Nature grid screen and changes only the list address it loads.
 */
package fragments;

import app.wallpaper.RemoteUrls;
import app.wallpaper.ui.NatureFragment;

/**
 * The Anime grid: the Nature grid's screen on the anime list.
 */
public class AnimeFragment extends NatureFragment {

    @Override
    protected String listUrl() {
        return RemoteUrls.animeUrl;
    }
}
