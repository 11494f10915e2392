/*
 * Declares an empty final class with a private constructor, so the android.app.wallpaper name
 * resolves while nothing can instantiate it.
 */
package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class
 * in its method signatures, and the SDK 35 framework that the tests run on does not have it, so
 * WallpaperManager could not load at all. Nothing creates it.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
