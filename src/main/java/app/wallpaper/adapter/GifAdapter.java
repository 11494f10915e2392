/*
 * Binds WallpaperItem entries to rows that Glide fills with animated GIFs loaded from each item's
 * URL; a tap goes to the ItemClickListener together with the row's item. The list is held by
 * reference, so callers refill it and then notify the adapter.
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
 * The GIF list: one playing GIF a row; a tap hands the row and its item to the listener.
 */
public class GifAdapter extends RecyclerView.Adapter<GifAdapter.Holder> {
    private final List<WallpaperItem> items;
    private final Context context;
    private final ItemClickListener listener;

    public GifAdapter(List<WallpaperItem> items, Context context, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public List<WallpaperItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        WallpaperItem item = items.get(position);
        // asGif makes Glide decode the URL as an animated GIF, which then plays in the ImageView.
        Glide.with(context).asGif().load(item.getUrl()).into(holder.gif);
        // Set on each bind, so the handler refers to the item now at this position and not to one
        // from an earlier use of the recycled holder.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView gif;

        Holder(View view) {
            super(view);
            gif = view.findViewById(R.id.thumbnail);
        }
    }
}
