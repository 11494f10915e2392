/*
 * Hands the outcome of one interstitial ad back to the Editor_Page given at construction. Both
 * callbacks run the same step on that page, so the editor waits only as long as the ad lasts.
 */
package maa.pixelwavewallpapers.Activities;

import app.wallpaper.InterstitialAdManager;

/**
 * Closed or failed, either outcome goes on to applyCgaFilter, so the ad never blocks the flow.
 */
class EditorCgaAdListener implements InterstitialAdManager.InterstitialCallback {
    final Editor_Page editorPage;

    EditorCgaAdListener(Editor_Page page) {
        editorPage = page;
    }

    @Override
    public void onAdClosed() {
        editorPage.applyCgaFilter();
    }

    @Override
    public void onAdFailed() {
        editorPage.applyCgaFilter();
    }
}
