/*
 * Holds the remote addresses of the JSON feeds, one per category, as public static strings that
 * can be reassigned.
 */
package app.wallpaper;

public class RemoteUrls {
    public static String recentoUrl = "https://files.example/s/recent.json?dl=1";
    public static String liveUrl = "https://files.example/s/live.json?dl=1";
    public static String gifsUrl = "https://files.example/s/gifs.json?dl=1";
    public static String artUrl = "https://files.example/s/your_art.json?dl=1";
    public static String natureUrl = "https://files.example/s/nature.json?dl=1";
    public static String quotesUrl = "https://files.example/s/quotes.json?dl=1";
    public static String animeUrl = "https://files.example/s/anime.json?dl=1";
}
