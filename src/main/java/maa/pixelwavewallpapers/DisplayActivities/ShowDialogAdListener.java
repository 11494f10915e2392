/*
 * Opens Pop's set-wallpaper dialog once the interstitial ends: both the ad-closed and ad-failed
 * callbacks call showWallpaperDialog, so a failed ad never blocks the dialog.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import app.wallpaper.InterstitialAdManager;

class ShowDialogAdListener implements InterstitialAdManager.InterstitialCallback {
    final Pop pop;

    ShowDialogAdListener(Pop pop) {
        this.pop = pop;
    }

    @Override
    public void onAdFailed() {
        pop.showWallpaperDialog();
    }

    @Override
    public void onAdClosed() {
        pop.showWallpaperDialog();
    }
}
