/*
 * Glide transcoder that turns a decoded Drawable resource into bytes. It delegates to one of two
 * injected transcoders, chosen by the Drawable's runtime type. The three constructor arguments are
 * stored once and shared by every transcode call. The pool is used only to wrap a plain Bitmap as
 * a Glide Resource.
 */
package transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * 将给定的{@link Drawable}转换为byte[]
 *
 * <ul>
 *   <li>如果给定的Drawable是{@link android.graphics.drawable.BitmapDrawable}, 其{@link Bitmap}会被包装后传递给 {@code bitmapTranscoder}.
 *   <li>如果给定的Drawable是 {@link GifDrawable}, 会被传递给 {@code gifTranscoder}
 *   <li>所有其他类型将导致此{@link ResourceTranscoder}返回{@code null}.
 * </ul>
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
    /**
     * Handed to BitmapResource.obtain when a BitmapDrawable's bitmap is wrapped for
     * bitmapTranscoder.
     */
    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

    public DrawableBytesTranscoder(
            @NonNull BitmapPool bitmapPool,
            @NonNull ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
            @NonNull ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapTranscoder = bitmapTranscoder;
        this.gifTranscoder = gifTranscoder;
    }

    @Nullable
    @Override
    public Resource<byte[]> transcode(@NonNull Resource<Drawable> toTranscode, @NonNull Options options) {
        Drawable drawable = toTranscode.get();
        if (drawable instanceof BitmapDrawable) {
            // The bitmap gets a fresh BitmapResource backed by bitmapPool, because
            // bitmapTranscoder takes a Resource<Bitmap>, not the Drawable resource.
            return bitmapTranscoder.transcode(
                    BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            // The GIF branch passes the original resource object, only retyped, rather than a new
            // wrapper.
            return gifTranscoder.transcode(castToGif(toTranscode), options);
        } else {
            // 不知道得到的drawable是什么, 返回空(null)
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private static Resource<GifDrawable> castToGif(@NonNull Resource<Drawable> toCast) {
        // 类型由transcode中的instanceof检查保证
        return (Resource<GifDrawable>) (Resource<?>) toCast;
    }
}
