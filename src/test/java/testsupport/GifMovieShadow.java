/*
 * Movie is shadowed for Robolectric. Decoding reads every frame up front with Glide's
 * StandardGifDecoder, and records each frame's start time as the running sum of the earlier
 * delays, with the total as the duration. setTime stores the movie time, and draw paints the frame
 * with the latest start not after that time. For example, delays of 100, 100 and 100 give starts
 * 0, 100 and 200 and a duration of 300, so time 150 shows frame 1.
 */
package testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part of android.graphics.Movie: Robolectric has no native GIF movie decoder, so this
 * shadow decodes the frames with Glide's GIF decoder and draws the frame of the movie time.
 */
@Implements(Movie.class)
public class GifMovieShadow {
    private Bitmap[] frames;
    private int[] frameStarts;
    /**
     * Total of all frame delays, as returned by duration().
     */
    private int duration;
    private int time;

    @Implementation
    protected static Movie decodeByteArray(byte[] data, int offset, int length) {
        // BitmapPoolAdapter pools nothing, so each frame bitmap the decoder produces is newly
        // allocated.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        // copyOfRange gives the decoder exactly the requested slice of data.
        if (decoder.read(Arrays.copyOfRange(data, offset, offset + length)) != StandardGifDecoder.STATUS_OK
                || decoder.getFrameCount() == 0) {
            // Unreadable data or a GIF with no frames gives null. This also guarantees frames is
            // never empty on a returned movie.
            return null;
        }
        Movie movie = Shadow.newInstanceOf(Movie.class);
        GifMovieShadow shadow = Shadow.extract(movie);
        shadow.frames = new Bitmap[decoder.getFrameCount()];
        shadow.frameStarts = new int[shadow.frames.length];
        for (int i = 0; i < shadow.frames.length; i++) {
            // advance comes before getNextFrame; the first call moves onto frame 0.
            decoder.advance();
            // The start is recorded before this frame's delay is added, so frame 0 always starts
            // at 0.
            shadow.frameStarts[i] = shadow.duration;
            shadow.duration += decoder.getDelay(i);
            // Each frame is copied to ARGB_8888, so the stored bitmap is independent of the
            // decoder's output.
            shadow.frames[i] = decoder.getNextFrame().copy(Bitmap.Config.ARGB_8888, false);
        }
        return movie;
    }

    @Implementation
    protected static Movie decodeStream(InputStream in) throws IOException {
        // A null stream gives a null movie rather than an exception.
        if (in == null) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The whole stream is read into memory before decoding.
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    }

    @Implementation
    protected int width() {
        return frames[0].getWidth();
    }

    @Implementation
    protected int height() {
        return frames[0].getHeight();
    }

    @Implementation
    protected int duration() {
        return duration;
    }

    @Implementation
    protected boolean setTime(int time) {
        // This returns true only when the new time lands on a different frame than the old one.
        boolean changed = frameAt(this.time) != frameAt(time);
        this.time = time;
        return changed;
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y, Paint paint) {
        // A time at or past the duration still shows the last frame, because frameAt never wraps.
        canvas.drawBitmap(frames[frameAt(time)], x, y, paint);
    }

    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        draw(canvas, x, y, null);
    }

    /** The frame on show at the given movie time. */
    public int frameAt(int movieTime) {
        int frame = 0;
        while (frame + 1 < frameStarts.length && frameStarts[frame + 1] <= movieTime) frame++;
        return frame;
    }

    /**
     * This exposes the last time passed to setTime.
     */
    public int time() {
        return time;
    }
}
