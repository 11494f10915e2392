/*
 * Binds a list of Artist entries to RecyclerView cards: each bind writes the name, starts a Glide
 * load of the cover and installs a click handler. The list is kept by reference, not copied, so
 * changes made through the caller's list or getItems show once the adapter is notified.
 */
package app.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.wallpaper.Artist;
import app.wallpaper.ItemMenuListener;

import com.bumptech.glide.Glide;

import java.util.List;

import maa.pixelwavewallpapers.R;

/**
 * The artists carousel: one card an artist with their cover and name; a tap hands the card and
 * the artist to the listener.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.Holder> {
    /**
     * The same list object the caller passed in; item count and bindings read it directly.
     */
    private final List<Artist> items;
    private final Context context;
    private final ItemMenuListener listener;

    public ArtistAdapter(List<Artist> items, Context context, ItemMenuListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public List<Artist> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.artist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Artist artist = items.get(position);
        holder.name.setText(artist.getName());
        // Glide ties the load to the target view, so a new bind replaces the request left by the
        // holder's previous artist.
        Glide.with(context).load(artist.getCover()).into(holder.cover);
        // The handler captures this artist and is replaced on every bind, so a recycled holder
        // never reports the card's earlier artist.
        holder.itemView.setOnClickListener(v -> listener.onItemMenu(v, artist));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        /**
         * Views are looked up once per holder rather than on every bind.
         */
        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.thumbnail);
            name = view.findViewById(R.id.name);
        }
    }
}
