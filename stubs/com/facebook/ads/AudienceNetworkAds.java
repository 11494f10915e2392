package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Meta's Audience Network SDK, which is not served here. Its ads are only mediated
 * through IronSource, so initialising it has nothing to set up.
 */
public class AudienceNetworkAds {

    /**
     * Does nothing here; the library's initialize starts the SDK's own setup.
     */
    public static void initialize(Context context) {
    }
}
