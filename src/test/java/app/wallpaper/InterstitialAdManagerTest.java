/*
 * Drives InterstitialAdManager through its failure paths. Each interstitial request must end in
 * exactly one callback, recorded in order in outcomes, and a failed banner must hand its container
 * back to the placeholder. MyApplication.date is static state that the manager stamps when it
 * tries AdMob. The tests reset it first and read it to tell whether AdMob was tried.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import maa.pixelwavewallpapers.Utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.MainLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /**
     * A fully set-up activity, because the manager shows its loading dialog over it.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> outcomes = new ArrayList<>();
    private final InterstitialAdManager.InterstitialCallback callback = new InterstitialAdManager.InterstitialCallback() {
        @Override
        public void onAdFailed() {
            outcomes.add("failed");
        }

        @Override
        public void onAdClosed() {
            outcomes.add("closed");
        }
    };

    @Test
    public void anInterstitialThatNeverFillsEndsInTheFailedCallback() throws Exception {
        // no consent answer yet: straight to IronSource, behind the loading dialog
        MyApplication.date = null;
        new InterstitialAdManager(activity).showInterstitial(callback);
        // The dialog is already up right after the call, before the looper runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MainLooper.idleUntil(() -> !outcomes.isEmpty());
        assertEquals(List.of("failed"), outcomes);
        // The dialog is dismissed by the time the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The path taken without a consent answer leaves date unstamped.
        assertNull(MyApplication.date);
    }

    @Test
    public void adMobIsTriedOncePerMinuteThenIronSourceTakesOver() throws Exception {
        boolean[] updated = new boolean[1];
        // The consent information update has to finish first, and with it in place the manager
        // takes the AdMob path.
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(), () -> updated[0] = true, error -> {
                });
        MainLooper.idleUntil(() -> updated[0]);

        MyApplication.date = null;
        InterstitialAdManager manager = new InterstitialAdManager(activity);
        manager.showInterstitial(callback);
        // Showing stamps date at once, before any load finishes.
        Date stamped = MyApplication.date;
        assertNotNull(stamped);
        // AdMob reports no fill, IronSource has no ad either
        MainLooper.idleUntil(() -> outcomes.size() == 1);

        manager.showInterstitial(callback);
        // Still the same Date object: the second request within the minute skips AdMob and goes to
        // IronSource.
        assertSame(stamped, MyApplication.date);
        MainLooper.idleUntil(() -> outcomes.size() == 2);
        // Both requests fail, each with exactly one callback.
        assertEquals(List.of("failed", "failed"), outcomes);
    }

    @Test
    public void aBannerThatFailsLeavesItsPlaceholder() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        TextView placeholder = new TextView(activity);
        placeholder.setVisibility(View.GONE);
        InterstitialAdManager manager = new InterstitialAdManager(activity);
        manager.setBannerViews(container, placeholder);
        // setBannerViews puts an IronSource banner into the container straight away.
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);

        MainLooper.idleUntil(() -> placeholder.getVisibility() == View.VISIBLE);
        // On failure the banner is removed, the placeholder is shown and loading is cleared.
        assertEquals(0, container.getChildCount());
        assertFalse(manager.isBannerLoading());
        // Called last to release the banner.
        manager.destroyBanner();
    }
}
