/*
 * Loads a URL through Glide as an animated GIF into the given view, tied to the context's
 * lifecycle.
 */
package app.wallpaper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public void loadImage(String url, Context context, ImageView imageView) {
        Glide.with(context)
                .asGif()
                .load(url)
                .into(imageView);
    }
}
