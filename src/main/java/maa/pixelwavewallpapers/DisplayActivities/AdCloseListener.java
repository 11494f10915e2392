/*
 * Sends the interstitial ad's two outcomes, failed or closed, back to the GIF screen's
 * safeDownloadGif, so the save-and-set flow goes ahead either way.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import app.wallpaper.InterstitialAdManager;

class AdCloseListener
            implements InterstitialAdManager.InterstitialCallback {

        private final PopforGif activity;

        AdCloseListener(PopforGif activity) {
            this.activity = activity;
        }

        @Override
        public void onAdFailed() {
            activity.safeDownloadGif();
        }

        @Override
        public void onAdClosed() {
            activity.safeDownloadGif();
        }
    }
