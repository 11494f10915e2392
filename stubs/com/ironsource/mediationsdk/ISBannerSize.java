package com.ironsource.mediationsdk;

/**
 * Stand-in for IronSource's banner sizes (the SDK is not served here).
 */
public class ISBannerSize {
    /**
     * The library also has LARGE, RECTANGLE and SMART sizes with a width and height; here only
     * BANNER.
     */
    public static final ISBannerSize BANNER = new ISBannerSize();
}
