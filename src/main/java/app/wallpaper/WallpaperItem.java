/*
 * Holds an image URL and name and builds larger-variant URLs by inserting "l" before the file
 * extension.
 */
package app.wallpaper;

public class WallpaperItem {
    private String url;
    private String name;

    public WallpaperItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getLargeUrl() {
        String url = this.url;

        // ".jpg" is checked before ".png", and replace changes every occurrence: "a.jpg" becomes
        // "al.jpg". URLs with neither extension are returned unchanged.
        if (url.contains(".jpg")) {
            url = url.replace(".jpg", "l.jpg");
        } else if (url.contains(".png")) {
            url = url.replace(".png", "l.png");
        }

        return url;
    }

    public String getLargeGifUrl() {
        String url = this.url;

        // URLs without ".gif" are returned as given.
        if (url.contains(".gif")) {
            url = url.replace(".gif", "l.gif");
        }

        return url;
    }

    /**
     * Both fields stay null, so the URL helpers throw until setUrl is called.
     */
    public WallpaperItem() {
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
