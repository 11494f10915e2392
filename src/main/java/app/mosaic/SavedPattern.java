/*
 * Stores the grid as one string in which rows are joined by ';' and each row's colours by ','; the
 * other values are plain ints. Every int reader returns 0 when its key is missing, so callers
 * check isValid before trusting the values or calling columns().
 */
package app.mosaic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The mosaic's grid and its drift and brightness timers, kept in the app's preferences so that
 * the wallpaper shows the same pattern when it starts again. save stages the values; commit writes
 * them.
 */
class SavedPattern {
    /**
     * The private preferences file named mosaic_pattern.
     */
    private final SharedPreferences prefs;
    /**
     * Editor staged by the last save, or null when nothing is waiting to be written.
     */
    private SharedPreferences.Editor pending;

    SavedPattern(Context context) {
        prefs = context.getSharedPreferences("mosaic_pattern", Context.MODE_PRIVATE);
    }

    /** Whether a grid has been saved. */
    boolean isValid() {
        return prefs.getInt("gridWidth", 0) > 0 && prefs.getInt("gridHeight", 0) > 0 && prefs.contains("cells");
    }

    int gridWidth() {
        return prefs.getInt("gridWidth", 0);
    }

    int gridHeight() {
        return prefs.getInt("gridHeight", 0);
    }

    /** The saved rows of cell colours. */
    ArrayList<PixelColumn> columns() {
        ArrayList<PixelColumn> rows = new ArrayList<>();
        // Example: "1,2;-16777216,4" becomes two rows, [1, 2] and [-16777216, 4]; a cell that does
        // not parse as an int makes parseInt throw NumberFormatException.
        for (String row : prefs.getString("cells", "").split(";")) {
            String[] cells = row.split(",");
            PixelColumn column = new PixelColumn(cells.length);
            for (String cell : cells) column.add(Integer.parseInt(cell));
            rows.add(column);
        }
        return rows;
    }

    int driftTimer() {
        return prefs.getInt("driftTimer", 0);
    }

    int driftPhase() {
        return prefs.getInt("driftPhase", 0);
    }

    int driftDirection() {
        return prefs.getInt("driftDirection", 0);
    }

    int brightnessTimer() {
        return prefs.getInt("brightnessTimer", 0);
    }

    int brightnessPhase() {
        return prefs.getInt("brightnessPhase", 0);
    }

    void save(ArrayList<PixelColumn> columns, int gridWidth, int gridHeight, int driftTimer, int driftPhase,
              int driftDirection, int brightnessTimer, int brightnessPhase) {
        ArrayList<String> rows = new ArrayList<>();
        // Each row becomes its colours joined by commas; negative ARGB ints keep their minus sign.
        for (PixelColumn column : columns) rows.add(TextUtils.join(",", column));
        // A second save before commit replaces this editor, so only the latest values are written.
        pending = prefs.edit()
                .putString("cells", TextUtils.join(";", rows))
                .putInt("gridWidth", gridWidth)
                .putInt("gridHeight", gridHeight)
                .putInt("driftTimer", driftTimer)
                .putInt("driftPhase", driftPhase)
                .putInt("driftDirection", driftDirection)
                .putInt("brightnessTimer", brightnessTimer)
                .putInt("brightnessPhase", brightnessPhase);
    }

    void commit() {
        // Writes synchronously on the calling thread; with nothing staged it does nothing, and
        // clearing pending makes a repeated commit a no-op.
        if (pending != null) pending.commit();
        pending = null;
    }
}
