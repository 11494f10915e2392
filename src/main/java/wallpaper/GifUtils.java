/*
 * Reads only the first ten bytes of a GIF, so its size is known without decoding any frame.
 */
package wallpaper;

import android.graphics.Point;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GifUtils {

    private GifUtils() {
    }

    /**
     * The GIF's width and height from its logical screen descriptor (bytes 6 to 9, little-endian),
     * or 0 x 0 when the file cannot be read.
     */
    public static Point getSize(String path) {
        byte[] header = new byte[10];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than ten bytes, or a short read, gives 0 x 0, like an unreadable
            // file.
            if (in.read(header) < header.length) return new Point();
        } catch (IOException e) {
            return new Point();
        }
        // Each size is the low byte plus the high byte times 256, masked with 0xff because Java
        // bytes are signed. Bytes 0x40 0x01 give a width of 320, and an unmasked 0xF0 would read
        // as -16.
        return new Point((header[6] & 0xff) | (header[7] & 0xff) << 8, (header[8] & 0xff) | (header[9] & 0xff) << 8);
    }
}
