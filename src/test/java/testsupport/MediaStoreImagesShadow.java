/*
 * Takes the place of MediaStore.Images.Media.getBitmap wherever a Robolectric test registers this
 * shadow, opening the uri's stream through the resolver and decoding it with BitmapFactory.
 */
package testsupport;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of MediaStore.Images.Media.getBitmap: Robolectric's image decoder for content
 * sources returns a blank 100x100 picture, so the picture is decoded from its stream instead.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreImagesShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for bytes it cannot decode; that becomes an IOException
            // naming the uri, and the stream is still closed.
            if (bitmap == null) throw new IOException("Not a picture: " + uri);
            return bitmap;
        }
    }
}
