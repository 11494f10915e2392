/*
 * Holds the colour picker's callback type; the private constructor keeps the class from being
 * instantiated.
 */
package maa.pixelwavewallpapers.Utils.ColorPickerDialog.colorpicker;

public final class ColorPickerCallbacks {

    private ColorPickerCallbacks() {
    }

    /** Receives the colour the user taps in the picker. */
    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }
}
