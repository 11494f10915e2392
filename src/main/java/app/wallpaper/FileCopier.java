/*
 * Copies one file to another in 1 KB chunks and closes both streams whether the copy finishes or
 * fails, then passes any failure to the caller.
 */
package app.wallpaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        InputStream in = new FileInputStream(srcFile);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dstFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
        } catch (Throwable e) {
            in.close();
            if (out != null) out.close();
            // Java's precise rethrow allows this Throwable to be rethrown even though the method
            // declares only IOException.
            throw e;
        }
    }

}
