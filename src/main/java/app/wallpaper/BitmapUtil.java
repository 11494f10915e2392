/*
 * Bitmap and file helpers: sample-size math, two-pass decoding that loads an image already reduced
 * from a file, rotation, and scale-and-crop to an exact size with optional recycling of inputs,
 * plus recursive file listing and extension parsing. decodeSampledBitmap relies on
 * computeSampleSize, which rounds the value from computeRawSampleSize. The bitmap methods return
 * either the input bitmap or a new one and may recycle the input, so callers should use only the
 * returned bitmap.
 */
package app.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.LinkedList;

public class BitmapUtil {
    /**
     * wantedWidth acts as a side length and wantedHeight as a pixel count, and -1 turns either
     * off. Example with a 1000x800 image, wantedWidth 75 and wantedHeight 10000: max =
     * min(floor(1000/75), floor(800/75)) = min(13, 10) = 10, and min = ceil(sqrt(800000/10000)) =
     * ceil(8.94) = 9. Since 10 >= 9 and wantedWidth is set, the result is 10.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int wantedWidth, int wantedHeight) {
        double w = options.outWidth;
        double h = options.outHeight;
        int maxSampleSize = (wantedWidth == -1) ? 128 : (int) Math.min(
                Math.floor(w / wantedWidth),
                Math.floor(h / wantedWidth));
        int minSampleSize = (wantedHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / wantedHeight));

        // The lower bound wins when the two bounds conflict.
        if (maxSampleSize < minSampleSize) return minSampleSize;
        if (wantedHeight == -1 && wantedWidth == -1) return 1;
        return (wantedWidth == -1) ? minSampleSize : maxSampleSize;
    }

    public static int computeSampleSize(BitmapFactory.Options options,
                                        int wantedWidth, int wantedHeight) {
        int size = computeRawSampleSize(options, wantedWidth, wantedHeight);
        int roundedSize;
        // Small sizes round up to a power of two (5 becomes 8), and larger ones round up to a
        // multiple of 8 (10 becomes (10+7)/8*8 = 16).
        if (size <= 8) {
            // Round up to the next power of two.
            roundedSize = 1;
            while (roundedSize < size) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (size + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Gives null when there is no dot, when the dot is the first character, or when it is the last
     * one; "photo.JPG" gives "jpg".
     */
    public static String getFileExtension(String url) {
        int dot = url.lastIndexOf('.');
        String type = (dot > 0) && (dot < url.length() - 1)
                ? url.substring(dot + 1).toLowerCase()
                : null;
        return type;
    }

    /**
     * 深度遍历
     */
    public static void collectFiles(Collection<File> collection, File targetDirectory, FileFilter filter) {
        // The traversal is depth-first. Directories are always entered and never passed to the
        // filter, and a null from listFiles (not a directory, or unreadable) is skipped.
        final File[] files = targetDirectory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    collectFiles(collection, files[i], filter);
                } else if (filter == null || filter.accept(files[i])) {
                    collection.add(files[i]);
                }
            }
        }
    }

    /**
     * Get file list accepted by the filter, recursively if requested.
     * The order of returned files is not sorted.
     */
    public static File[] listFiles(File directory, boolean isRecursive, FileFilter filter) {
        // Without recursion, File.listFiles applies the filter to subdirectories too and returns
        // null if directory is not a directory.
        if (!isRecursive) return directory.listFiles(filter);

        final Collection<File> files = new LinkedList<File>();
        collectFiles(files, directory, filter);
        return files.toArray(new File[files.size()]);
    }

    /**
     * The first pass reads only the bounds into options. The sample size is computed from those
     * bounds, and the second pass decodes the real pixels. A caller-supplied options object is
     * changed in place.
     */
    public static Bitmap decodeSampledBitmap(int targetWidth, int targetHeight, String path, BitmapFactory.Options options) {
        try {
            if (options == null) {
                options = new BitmapFactory.Options();
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // An outWidth or outHeight of -1 means the bounds could not be read, so null is
            // returned before the full decode.
            if (options.mCancel || options.outWidth == -1
                    || options.outHeight == -1) {
                return null;
            }
            options.inSampleSize = computeSampleSize(options, targetWidth, targetHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e("BitmapUtil", "Got oom exception ", e);
            return null;
        }
    }

    // This function changes the Bitmap size.
    // the Bitmap passed in is recycled when a new one is created
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees, Matrix matrix) {
        // With zero degrees or a null bitmap, the input comes back unchanged. A supplied matrix is
        // overwritten by setRotate.
        if (degrees != 0 && bitmap != null) {
            if (matrix == null) {
                matrix = new Matrix();
            }
            // Note: mirroring is not considered here.
            matrix.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same instance, and the input is recycled only when a
                // distinct rotated copy exists.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                Log.e("BitmapUtil", "Got oom exception ", ex);
            }
        }
        return bitmap;
    }

    public static Bitmap scaleAndCrop(Matrix m, Bitmap source, int targetWidth, int targetHeight
            , boolean scaleUp, final boolean recycle) {
        Matrix m2 = (m != null) ? m : new Matrix();
        int deltaX = source.getWidth() - targetWidth;
        int deltaY = source.getHeight() - targetHeight;
        // Example for the padding path, with a 50x100 source, a 75x75 target and scaleUp false:
        // deltaX = -25 and deltaY = 25, so src = (0,12,50,87) and dstX = (75-50)/2 = 12, giving
        // dst = (12,0,63,75). The 50x75 middle strip is centred, and the side columns stay
        // unpainted.
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            /**
             * In this case the bitmap is smaller, at least in one dimension,
             * than the target.  Transform it by placing as much of the image
             * as possible into the target and leaving the top/bottom or
             * left/right (or both) black.
             */
            Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(
                    deltaXHalf,
                    deltaYHalf,
                    deltaXHalf + Math.min(targetWidth, source.getWidth()),
                    deltaYHalf + Math.min(targetHeight, source.getHeight()));
            int dstX = (targetWidth - src.width()) / 2;
            int dstY = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(
                    dstX,
                    dstY,
                    targetWidth - dstX,
                    targetHeight - dstY);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            return b2;
        }
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();

        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect = (float) targetWidth / targetHeight;
        if (bitmapAspect > viewAspect) {
            // bitmap width占比较大，按高度缩放
            float scale = targetHeight / bitmapHeightF;
            // Scales between 0.9 and 1 are skipped and the source is cropped directly. Example: a
            // 1000x500 source with a 300x300 target has aspect 2 > 1, so scale = 300/500 = 0.6,
            // giving 600x300, and the crop then starts at x = 150.
            if (scale < .9F || scale > 1F) {
                m2.setScale(scale, scale);
            } else {
                m2 = null;
            }
        } else {
            // bitmap height占比较大，按宽度缩放
            float scale = targetWidth / bitmapWidthF;
            if (scale < .9F || scale > 1F) {
                m2.setScale(scale, scale);
            } else {
                m2 = null;
            }
        }
        Bitmap b1;
        if (m2 != null) {
            // Scale the image uniformly, then crop to keep the middle target rect.
            b1 = Bitmap.createBitmap(source, 0, 0,
                    source.getWidth(), source.getHeight(), m2, true);
        } else {
            b1 = source;
        }

        // The source is recycled here only when a scaled copy replaced it.
        if (recycle && b1 != source) {
            source.recycle();
        }

        int dx1 = Math.max(0, b1.getWidth() - targetWidth);
        int dy1 = Math.max(0, b1.getHeight() - targetHeight);

        Bitmap b2 = Bitmap.createBitmap(
                b1,
                dx1 / 2,
                dy1 / 2,
                targetWidth,
                targetHeight);

        // b1 is recycled only when the crop made a new bitmap and b1 is either a scaled
        // intermediate or the source with recycle requested.
        if (b2 != b1 && (recycle || (b1 != source))) {
            b1.recycle();
        }
        return b2;
    }
}
