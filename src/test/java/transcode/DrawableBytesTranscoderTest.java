/*
 * Checks DrawableBytesTranscoder on three inputs: a BitmapDrawable comes out as PNG bytes of the
 * same picture, a GifDrawable as the exact bytes it was decoded from, and any other drawable, here
 * a ColorDrawable, as null.
 */
package transcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.gif.ByteBufferGifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.BitmapBytesTranscoder;
import com.bumptech.glide.load.resource.transcode.GifDrawableBytesTranscoder;

import java.io.InputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableBytesTranscoderTest {

    /**
     * Glide's BitmapPoolAdapter keeps no bitmaps, and the bitmap transcoder writes PNG at quality
     * 100 so pixels survive the round trip.
     */
    private final DrawableBytesTranscoder transcoder = new DrawableBytesTranscoder(new BitmapPoolAdapter(),
            new BitmapBytesTranscoder(Bitmap.CompressFormat.PNG, 100), new GifDrawableBytesTranscoder());

    /**
     * Unwraps the resource but passes null through, so the ColorDrawable case can be asserted.
     */
    private byte[] transcode(Drawable drawable) {
        Resource<byte[]> bytes = transcoder.transcode(new SimpleResource<>(drawable), new Options());
        return bytes == null ? null : bytes.get();
    }

    @Test
    public void bitmapsBecomeEncodedImagesAndGifsKeepTheirBytes() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // An 8x4 red bitmap; the decoded PNG must be 8 wide and red at (3, 2), a point inside the
        // picture.
        byte[] png = transcode(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap));
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(8, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(3, 2));

        byte[] gif;
        // frames.gif comes from the test resources; ByteBufferGifDecoder wraps it in a GifDrawable
        // requested at 16x12.
        try (InputStream in = getClass().getResourceAsStream("/frames.gif")) {
            gif = in.readAllBytes();
        }
        GifDrawable drawable = new ByteBufferGifDecoder(RuntimeEnvironment.getApplication())
                .decode(ByteBuffer.wrap(gif), 16, 12, new Options()).get();
        assertEquals(3, drawable.getFrameCount());
        // The transcoder must hand back the source bytes unchanged, not a re-encoding.
        assertArrayEquals(gif, transcode(drawable));

        assertNull(transcode(new ColorDrawable(Color.BLUE)));
    }
}
