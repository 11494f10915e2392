/*
 * Holds one RecyclerView row and looks up its image view once, at construction, so binding can
 * reuse it.
 */
package app.wallpaper;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import maa.pixelwavewallpapers.R;

class CatViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    CatViewHolder(View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.cat_imageView);
    }
}
