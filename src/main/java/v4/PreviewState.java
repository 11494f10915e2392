/*
 * A static flag shared by the whole process, false until the engine sets it.
 */
package v4;

/**
 * Whether a preview of the GIF wallpaper is on screen: the wallpaper's engine sets it while it
 * runs as a preview, and the settings screen then opens no second picker.
 */
public final class PreviewState {
    public static boolean active;

    private PreviewState() {
    }
}
