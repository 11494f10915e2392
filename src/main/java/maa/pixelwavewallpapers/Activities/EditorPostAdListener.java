/*
 * Forwards both the closed and the failed outcome of an interstitial ad to showDoneDialog on the
 * given Editor_Page, so the done dialog appears either way.
 */
package maa.pixelwavewallpapers.Activities;

import app.wallpaper.InterstitialAdManager;

class EditorPostAdListener implements InterstitialAdManager.InterstitialCallback {
    final Editor_Page editorPage;

    EditorPostAdListener(Editor_Page page) {
        editorPage = page;
    }

    @Override
    public void onAdClosed() {
        editorPage.showDoneDialog();
    }

    @Override
    public void onAdFailed() {
        editorPage.showDoneDialog();
    }
}
