/*
 * The library's LoadAdError also carries response info, read with getResponseInfo; this one has
 * none.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's load failure (not served here).
 */
public class LoadAdError extends AdError {
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
