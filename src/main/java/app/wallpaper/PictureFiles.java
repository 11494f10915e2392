/*
 * Builds a timestamped .jpg File for saving a picture. It goes under a named folder in the shared
 * Pictures directory when external storage is mounted, and in the app's private files directory
 * otherwise. Only the folder is created on disk, not the file.
 */
package app.wallpaper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PictureFiles {
    public static String getPicturesDirectory(String dirName) {
        File result = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                ,dirName);
        // The folder path comes back empty when the folder is missing and mkdirs fails, and
        // createImageFile then returns null.
        if (!result.exists() && !result.mkdirs()) {
            return "";
        }
        return result.getAbsolutePath();
    }

    public static File createImageFile(Context context, String rootDir) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String targetPath;
        if (isExternalStorageMounted()) {
            String picturesDir = getPicturesDirectory(rootDir);
            targetPath = picturesDir.isEmpty() ? "" : picturesDir + File.separator + timeStamp + ".jpg";
        } else {
            targetPath = context.getFilesDir().getPath() + File.separator + timeStamp + ".jpg";
        }
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }
        return new File(targetPath);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
