package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's initialisation result; no caller reads it.
 */
public interface InitializationStatus {
}
