package maa.pixelwavewallpapers.Activities;

import app.wallpaper.InterstitialAdManager;

/**
 * Closed or failed, either outcome goes on to applyFilterOne, so the ad never blocks the flow.
 */
class EditorExitAdListener implements InterstitialAdManager.InterstitialCallback {
    final Editor_Page editorPage;

    EditorExitAdListener(Editor_Page page) {
        editorPage = page;
    }

    @Override
    public void onAdClosed() {
        editorPage.applyFilterOne();
    }

    @Override
    public void onAdFailed() {
        editorPage.applyFilterOne();
    }
}
