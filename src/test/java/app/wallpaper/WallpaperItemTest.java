/*
 * Checks how WallpaperItem builds large URLs by putting an l before the extension.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WallpaperItemTest {

    @Test
    public void largeUrlsAddAnLBeforeTheExtension() {
        assertEquals("https://h/a/bl.jpg", new WallpaperItem("https://h/a/b.jpg", "b").getLargeUrl());
        assertEquals("https://h/a/bl.png", new WallpaperItem("https://h/a/b.png", "b").getLargeUrl());
        // .jpg is checked first, and every occurrence is replaced
        assertEquals("https://h/al.jpg/bl.jpg.png", new WallpaperItem("https://h/a.jpg/b.jpg.png", "x").getLargeUrl());
        // Other extensions are left as they are.
        assertEquals("https://h/b.webp", new WallpaperItem("https://h/b.webp", "b").getLargeUrl());
        // The GIF variant changes only .gif and leaves a .png URL untouched.
        assertEquals("https://h/bl.gif", new WallpaperItem("https://h/b.gif", "b").getLargeGifUrl());
        assertEquals("https://h/b.png", new WallpaperItem("https://h/b.png", "b").getLargeGifUrl());
    }
}
