/*
 * Glide target for the share button. When the Bitmap arrives it starts Pop's ShareImageTask, first
 * checking WRITE_EXTERNAL_STORAGE on API 23 and up; if the grant is missing it requests code 3 and
 * this bitmap is not used.
 */
package maa.pixelwavewallpapers.DisplayActivities;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.wallpaper.SizedTarget;

import com.bumptech.glide.request.transition.Transition;

class ShareImageTarget extends SizedTarget<Bitmap> {
    final Pop pop;

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (pop.hasSharePermission()) {
                // ShareImageTask is an inner class of Pop, so it is created through the held Pop
                // instance.
                pop.new ShareImageTask().execute(resource);
            } else {
                pop.requestSharePermission();
            }
        } else {
            pop.new ShareImageTask().execute(resource);
        }
    }


    ShareImageTarget(Pop pop) {
        this.pop = pop;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
