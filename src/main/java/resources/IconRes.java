package resources;

public final class IconRes {

    /**
     * Compile-time constant: callers inline the value, so they must be rebuilt if it changes.
     */
    public static final int iconId = 2131230838;
}
