/*
 * Sends both outcomes of the interstitial, a failed ad or a closed one, to the sleep screen's
 * timer dialog, so either outcome leads on to the timer.
 */
package maa.pixelwavewallpapers.Activities;

class AdCallback implements app.wallpaper.InterstitialAdManager.InterstitialCallback {
    final Pixel_Sleeper pixelSleeper;

    AdCallback(Pixel_Sleeper Sleeper) {
        pixelSleeper = Sleeper;
    }

    @Override
    public void onAdFailed() {
        pixelSleeper.showTimerDialog();
    }

    @Override
    public void onAdClosed() {
        pixelSleeper.showTimerDialog();
    }
}
