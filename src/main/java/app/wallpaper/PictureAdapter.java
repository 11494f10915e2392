/*
 * Binds a list of PictureItem objects to a RecyclerView. Each row is inflated from picture_item,
 * and Glide loads the item's getImage value into the holder's imageView.
 */
package app.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import maa.pixelwavewallpapers.R;

import model.PictureItem;

public class PictureAdapter extends RecyclerView.Adapter<CatViewHolder> {
    Context context;
    ArrayList<PictureItem> items;

    public PictureAdapter(Context context, ArrayList<PictureItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(CatViewHolder holder, int position) {
        PictureItem current = items.get(position);
        com.bumptech.glide.Glide.with(context).load(current.getImage()).into(holder.imageView);

        // Every bind sets a click listener with an empty body, so a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public CatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.picture_item, parent, false);
        return new CatViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count reads the list passed to the constructor, which the adapter keeps by
        // reference, so changes to that list need a notify call to appear.
        return items.size();
    }
}
