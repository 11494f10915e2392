package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Stand-in for the IronSource mediation SDK (not served here). No ad network is behind it: every
 * banner and interstitial load reports that there is no ad, and showing one fails. Listeners are
 * called on the main thread, as the SDK calls them.
 */
public class IronSource {

    public enum AD_UNIT {INTERSTITIAL, BANNER}

    private static InterstitialListener interstitialListener;
    private static boolean consent;

    /**
     * Empty: no app key is checked and no ad network starts, unlike the library.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        post(() -> {
            if (!banner.destroyed && banner.bannerListener != null) {
                banner.bannerListener.onBannerAdLoadFailed(noAd(placementName));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroyed = true;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        InterstitialListener listener = interstitialListener;
        post(() -> listener.onInterstitialAdLoadFailed(noAd("interstitial")));
    }

    public static void showInterstitial(String placementName) {
        InterstitialListener listener = interstitialListener;
        post(() -> listener.onInterstitialAdShowFailed(noAd(placementName)));
    }

    /**
     * Empty here and in onResume; the library pauses and resumes its ad work with the activity.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    private static IronSourceError noAd(String placement) {
        return new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show for " + placement);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
