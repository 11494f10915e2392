/*
 * Binds WallpaperItem entries to grid cells: each bind starts a Glide load of the item's URL into
 * the cell's thumbnail and installs a click handler for that item. The adapter stores the caller's
 * list itself, not a copy.
 */
package app.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.ItemClickListener;
import app.wallpaper.WallpaperItem;

import com.bumptech.glide.Glide;

import java.util.List;

import maa.pixelwavewallpapers.R;

/**
 * The wallpaper grid: one thumbnail a cell; a tap hands the cell and its item to the listener.
 * getWallpapers and getItems both give the list the grid shows, to be refilled by the caller.
 */
public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.Holder> {
    private final List<WallpaperItem> items;
    private final Context context;
    private final ItemClickListener listener;

    public WallpaperAdapter(List<WallpaperItem> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the same object as getItems; a caller that changes it must notify the adapter before
     * the grid reflects the change.
     */
    public List<WallpaperItem> getWallpapers() {
        return items;
    }

    public List<WallpaperItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Looked up per bind, so the thumbnail and the click handler both follow the item now at
        // this position even when the holder is reused.
        WallpaperItem item = items.get(position);
        Glide.with(context).load(item.getUrl()).into(holder.thumbnail);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        Holder(View view) {
            super(view);
            // Resolved once per holder, so binds only update the view.
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }
}
