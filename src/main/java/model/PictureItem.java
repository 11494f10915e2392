/*
 * Immutable holder for the single string a picture list entry is loaded from; it has no other
 * state.
 */
package model;

/**
 * One picture of a picture list: where Glide loads it from (a URL or a file path).
 */
public class PictureItem {
    private final String image;

    public PictureItem(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
