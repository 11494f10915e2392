/*
 * Receives either the loaded list of Artist objects or the load's exception.
 */
package app.wallpaper;

import java.util.List;

public interface ItemLoadCallback {
    void onLoaded(List<Artist> nodeList);
    void onError(Exception e);
}
