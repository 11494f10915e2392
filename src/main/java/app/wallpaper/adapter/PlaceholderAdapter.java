/*
 * Inflates placeholder_item for each of a fixed number of cells and binds no data to them.
 */
package app.wallpaper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import maa.pixelwavewallpapers.R;

/**
 * Blank grey cells that fill a grid until its list has loaded.
 */
public class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderAdapter.Holder> {
    /**
     * The count never changes, so the grid always shows exactly six cells.
     */
    private static final int CELLS = 6;

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder_item, parent, false));
    }

    /**
     * Nothing to bind: every cell looks like the layout it was inflated from.
     */
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return CELLS;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
