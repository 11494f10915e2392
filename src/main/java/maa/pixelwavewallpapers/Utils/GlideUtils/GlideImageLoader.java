/*
 * Works in two steps: load stores the address and options, and start sends the Glide request into
 * the ImageView. The request listener only changes the visibility of the progress bar, the button
 * row and the retry button. Returning false from both callbacks lets Glide go on to set the
 * picture, or its error drawable, itself.
 */
package maa.pixelwavewallpapers.Utils.GlideUtils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import ru.katso.livebutton.LiveButton;

/**
 * Loads a picture into an ImageView with Glide while the progress bar turns. When the picture is
 * shown the button row appears; when it fails the retry button does.
 */
public class GlideImageLoader {
    private final ImageView imageView;
    private final ProgressBar progressBar;
    private final LinearLayout buttonRow;
    private final LiveButton retryButton;
    /**
     * Null until load is called. start uses whatever load stored last, so it can run again for
     * another try of the same request.
     */
    private String url;
    private RequestOptions options;

    public GlideImageLoader(ImageView imageView, ProgressBar progressBar, LinearLayout buttonRow, LiveButton retryButton) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.buttonRow = buttonRow;
        this.retryButton = retryButton;
    }

    public void load(String url, RequestOptions options) {
        this.url = url;
        this.options = options;
    }

    public void start() {
        progressBar.setVisibility(View.VISIBLE);
        // Glide.with(view) ties the request to that view's lifecycle, and into(imageView) drops
        // any earlier request for the same view.
        Glide.with(imageView)
                .load(url)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        // On failure only the retry button appears; the progress bar is hidden in
                        // both outcomes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        buttonRow.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
    }
}
