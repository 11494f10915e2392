/*
 * Continues a save after the interstitial: both the ad-closed and ad-failed callbacks call
 * Pop.saveImage, so saving goes ahead whether or not the ad shows.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import app.wallpaper.InterstitialAdManager;

class SaveImageAdListener implements InterstitialAdManager.InterstitialCallback {
    final Pop pop;

    SaveImageAdListener(Pop pop) {
        this.pop = pop;
    }

    @Override
    public void onAdFailed() {
        pop.saveImage();
    }

    @Override
    public void onAdClosed() {
        pop.saveImage();
    }
}
