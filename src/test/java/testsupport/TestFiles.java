/*
 * Makes files for tests: a one-colour PNG of a given size, and a folder swapped for an empty plain
 * file of the same name so that writing into it fails.
 */
package testsupport;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files as a download, a gallery pick or a full or broken storage leaves them. */
public final class TestFiles {
    private TestFiles() {
    }

    /** Writes a picture of one colour as a PNG file. */
    public static File solidPng(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality of 100, so decoding yields the exact colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Puts a plain file where the folder was, so nothing can be written into it any more. */
    public static void replaceFolderWithAFile(File folder) throws IOException {
        // Only direct children are deleted; if a subfolder with contents remains, the folder's
        // delete fails.
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        folder.createNewFile();
    }
}
