package effects;

import android.graphics.Color;

final class Luminance {

    private Luminance() {
    }

    /** Perceived brightness, 0 to 255. */
    static float of(int colour) {
        return 0.299f * Color.red(colour) + 0.587f * Color.green(colour) + 0.114f * Color.blue(colour);
    }
}
