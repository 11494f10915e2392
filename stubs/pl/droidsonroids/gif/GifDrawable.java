package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose native decoder has no build here: the
 * frames are decoded in Java by Glide's GIF decoder and played at the GIF's frame durations,
 * divided by the speed.
 */
public class GifDrawable extends Drawable implements Animatable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap[] frames;
    private final int[] durations;
    private int current;
    private float speed = 1f;
    /**
     * False until start(), while android-gif-drawable's GifDrawable plays as soon as it is made.
     */
    private boolean running;
    private boolean recycled;
    private final Runnable advance = this::advance;

    public GifDrawable(byte[] bytes) throws IOException {
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        if (decoder.read(bytes) != StandardGifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("Not a GIF");
        }
        // All frames become bitmaps at once; android-gif-drawable decodes natively into one frame
        // buffer as it plays.
        frames = new Bitmap[decoder.getFrameCount()];
        durations = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            decoder.advance();
            durations[i] = decoder.getDelay(i);
            frames[i] = decoder.getNextFrame().copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    public int getNumberOfFrames() {
        return frames.length;
    }

    public int getFrameDuration(int index) {
        return durations[index];
    }

    /** A copy of the frame on show. */
    public Bitmap getCurrentFrame() {
        return frames[current].copy(Bitmap.Config.ARGB_8888, false);
    }

    /** An index past the last frame seeks to the last frame. */
    public Bitmap seekToFrameAndGet(int index) {
        current = Math.min(index, frames.length - 1);
        invalidateSelf();
        return getCurrentFrame();
    }

    public void setSpeed(float factor) {
        // android-gif-drawable's setSpeed rejects zero or below with IllegalArgumentException;
        // this one takes any factor.
        speed = factor;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        stop();
        recycled = true;
        for (Bitmap frame : frames) frame.recycle();
    }

    @Override
    public void start() {
        if (running || recycled) return;
        running = true;
        scheduleSelf(advance, SystemClock.uptimeMillis() + (long) (durations[current] / speed));
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(advance);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void advance() {
        if (!running) return;
        // Loops for ever, ignoring the GIF's loop count, which android-gif-drawable honours.
        current = (current + 1) % frames.length;
        invalidateSelf();
        scheduleSelf(advance, SystemClock.uptimeMillis() + (long) (durations[current] / speed));
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) canvas.drawBitmap(frames[current], null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frames[0].getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frames[0].getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
