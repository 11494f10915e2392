package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK entry point (not served here): initialisation completes
 * at once, with no ad network behind it.
 */
public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs inside this call, before initialize returns; the library calls it
        // later.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
