/*
 * Shows a banner ad in a caller-given container and full-screen interstitials for an activity. For
 * interstitials, AdMob is tried first when AdMobPolicy allows it and no AdMob request was made
 * within the last 60 seconds, tracked in the shared MyApplication.date. Otherwise, or when AdMob
 * fails to load, IronSource loads and shows one. A loading dialog appears before each load and is
 * dismissed when an ad is ready, fails or closes. Results reach the caller through
 * InterstitialCallback. The host activity must pass its pause and resume events to onPause and
 * onResume.
 */
package app.wallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.Date;

import ads.AdMobPolicy;
import maa.pixelwavewallpapers.R;
import maa.pixelwavewallpapers.Utils.MyApplication;

public class InterstitialAdManager {
    private final Activity activity;
    private final LoadingDialogHelper loadingDialog;
    /**
     * bannerContainer and emptyView are set only by setBannerViews, and the banner listener reads
     * both of them.
     */
    private FrameLayout bannerContainer;
    private IronSourceBannerLayout bannerLayout;
    private TextView emptyView;// Shown when the banner fails to load
    private boolean bannerLoading = false;

    public InterstitialAdManager(Activity context) {
        this.activity = context;
        this.loadingDialog = new LoadingDialogHelper(activity.getApplicationContext(), activity);
    }


    /**
     * Puts the banner at index 0, full width, sets the listener, then requests the banner for the
     * placement named in resources.
     */
    private void loadBanner() {
        bannerLayout = IronSource.createBanner(activity, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerContainer.addView(bannerLayout, 0, layoutParams);
        bannerLayout.setBannerListener(new BannerListener() {
            @Override
            public void onBannerAdClicked() {

            }

            @Override
            public void onBannerAdLeftApplication() {

            }


            @Override
            public void onBannerAdLoadFailed(IronSourceError error) {
                bannerLoading = false;

                // Removing the views is posted to the UI thread. The visibility change below runs
                // on whichever thread delivers this callback.
                activity.runOnUiThread(() -> removeBannerViews());
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdLoaded() {
                bannerLoading = false;
                emptyView.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerAdScreenPresented() {

            }

            @Override
            public void onBannerAdScreenDismissed() {

            }

            private void removeBannerViews() {
                bannerContainer.removeAllViews();
            }

        });
        IronSource.loadBanner(bannerLayout, StringUtils.getString(R.string.IRONSOURCE_BANNER));
    }

    public void showInterstitial(InterstitialCallback callback) {


        if (AdMobPolicy.isAdMobAllowed(activity)) {
            // Example: a call 30 seconds after the last AdMob request goes straight to IronSource,
            // while one after 61 seconds tries AdMob again. A null date also leads to AdMob.
            if (MyApplication.date != null && ((new Date().getTime() - MyApplication.date.getTime()) <= 60 * 1000)) {
                loadingDialog.show("Loading ad...");
                loadIronSourceInterstitial(callback);
            } else {
                loadingDialog.show("Loading ad...");
                AdRequest adRequests = new AdRequest.Builder().build();
                // The timestamp is taken when the request starts, so a failed AdMob load still
                // blocks AdMob for the next 60 seconds.
                MyApplication.date = new Date();
                InterstitialAd.load(activity, StringUtils.getString(R.string.INTERSTITIAL_ADMOB), adRequests, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        if (loadingDialog.isShowing()) loadingDialog.dismiss();
                        interstitialAd.show(activity);
                        // Only the dismissal is passed on to the caller, as onAdClosed.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                callback.onAdClosed();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        LogUtils.i("ALICE", "AdMob interstitial failed, load IronSource Bidding");
                        // The dialog stays up here, and the IronSource listener dismisses it.
                        loadIronSourceInterstitial(callback);
                    }
                });
            }

        } else {
            loadingDialog.show("Loading ad...");
            loadIronSourceInterstitial(callback);
        }


    }


    /**
     * Must run before any banner callback, because the banner listener uses both views. It starts
     * the banner load at once.
     */
    public void setBannerViews(FrameLayout banner, TextView msg) {
        this.bannerContainer = banner;
        this.emptyView = msg;
        loadBanner();
    }

    public void loadIronSourceInterstitial(InterstitialCallback callback) {
        // Each call sets a new listener tied to this call's callback, then starts the load.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdLoadFailed(@NonNull IronSourceError ironSourceError) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                callback.onAdFailed();
            }

            @Override
            public void onInterstitialAdReady() {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                // A ready ad is shown right away with the placement name from resources.
                IronSource.showInterstitial(StringUtils.getString(R.string.IRONSOURCE_INTERSTITIAL));

            }

            @Override
            public void onInterstitialAdShowFailed(@NonNull IronSourceError ironSourceError) {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                callback.onAdFailed();
            }

            @Override
            public void onInterstitialAdClicked() {

            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdClosed() {
                if (loadingDialog.isShowing()) loadingDialog.dismiss();
                callback.onAdClosed();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }
        });
        IronSource.loadInterstitial();

    }

    /**
     * Does nothing if setBannerViews was never called.
     */
    public void destroyBanner() {
        if (bannerLayout != null) {
            IronSource.destroyBanner(bannerLayout);
        }
    }
    /**
     * Returns bannerLoading, which both banner load callbacks set to false.
     */
    public boolean isBannerLoading(){
        return bannerLoading;
    }
    /**
     * Forwards the host's lifecycle to IronSource, so the activity must call this and onResume
     * from its own callbacks.
     */
    public void onPause() {
        IronSource.onPause(activity);
    }

    public void onResume() {
        IronSource.onResume(activity);
    }

    /**
     * onAdFailed reports an IronSource load or show failure, and onAdClosed reports an ad
     * dismissed on either network.
     */
    public interface InterstitialCallback {

        void onAdFailed();

        void onAdClosed();
    }


}
