/*
 * Builds the whole dialog from the fragment arguments, so the dialog can be rebuilt from them
 * alone. newInstance is the way to create it, and the listener is set afterwards with
 * setColorListener.
 */
package maa.pixelwavewallpapers.Utils.ColorPickerDialog.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

/**
 * A dialog with a grid of colour swatches. The selected colour has a ring; a tap hands the colour
 * to the listener and marks it selected.
 */
public class ColorPickerDialogFragment extends DialogFragment {
    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    /**
     * A plain field, not kept in the arguments. A recreated fragment has no listener until
     * setColorListener is called again, and until then taps only record the colour.
     */
    private ColorPickerCallbacks.ColorSelectedListener listener;

    /**
     * @param size            SIZE_LARGE or SIZE_SMALL swatches
     * @param dismissOnSelect whether a tap also closes the dialog
     */
    public static ColorPickerDialogFragment newInstance(int titleResId, int[] colors, int selectedColor,
                                                        int columns, int size, boolean dismissOnSelect) {
        // Everything the dialog needs goes into the arguments, which the framework keeps when it
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        args.putBoolean("dismissOnSelect", dismissOnSelect);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setColorListener(ColorPickerCallbacks.ColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Swatch side in dp, converted to pixels. At density 2, SIZE_LARGE gives 128 px and any
        // other value 80 px, and the margin is 12 px.
        int side = (int) ((args.getInt("size") == SIZE_LARGE ? 64 : 40) * density);
        int margin = (int) (6 * density);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt("columns"));
        grid.setPadding(margin, margin, margin, margin);
        // Every swatch equal to the selected colour gets the ring, so a colour listed twice is
        // ringed twice.
        for (int color : args.getIntArray("colors")) {
            View swatch = new View(getActivity());
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            // The ring is a 3 dp dark grey stroke around the circle.
            if (color == args.getInt("selected")) circle.setStroke((int) (3 * density), Color.DKGRAY);
            swatch.setBackground(circle);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
            swatch.setOnClickListener(v -> {
                // The choice is written back into the arguments, so a dialog built again rings the
                // new colour. The swatches already on screen keep their strokes.
                args.putInt("selected", color);
                if (listener != null) listener.onColorSelected(color);
                // With dismissOnSelect false, the dialog stays open for more taps.
                if (args.getBoolean("dismissOnSelect")) dismiss();
            });
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setView(grid)
                .create();
    }
}
