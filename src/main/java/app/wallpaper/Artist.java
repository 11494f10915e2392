/*
 * Immutable holder for one artist entry: three strings set once in the constructor and read
 * through getters.
 */
package app.wallpaper;

/**
 * One artist of the artists list: the address of their wallpaper list, their name and cover
 * picture. The list also gives their social and web links, which no screen shows.
 */
public class Artist {
    private final String jsonUrl;
    private final String name;
    private final String cover;

    /**
     * The four link arguments are not stored, so no getter returns them.
     */
    public Artist(String jsonUrl, String name, String cover, String facebook, String instagram, String twitter, String site) {
        this.jsonUrl = jsonUrl;
        this.name = name;
        this.cover = cover;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
