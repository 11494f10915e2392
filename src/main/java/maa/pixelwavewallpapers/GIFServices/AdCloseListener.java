/*
 * Sends both outcomes of an interstitial ad, a failure and a close, to the Settings activity's
 * applyWallpaper, so the wallpaper is applied either way.
 */
package maa.pixelwavewallpapers.GIFServices;

import app.wallpaper.InterstitialAdManager;

class AdCloseListener implements InterstitialAdManager.InterstitialCallback {
    final Settings settings;

    AdCloseListener(Settings light) {
        settings = light;
    }

    @Override
    public void onAdFailed() {
       settings.applyWallpaper();
    }

    @Override
    public void onAdClosed() {
        settings.applyWallpaper();
    }
}
