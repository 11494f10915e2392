package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the EasyImage picker (not served here). The chooser offers the gallery (or any
 * document holding an image) and, with CAMERA_AND_GALLERY, the camera; the picked image is copied
 * into the app's cache under the folder name and handed back as a MediaFile.
 */
public class EasyImage {
    private static final int CHOOSER = 34961;
    private static final int CAMERA = 34962;

    private final Context context;
    private final String chooserTitle;
    private final String folderName;
    private final ChooserType chooserType;

    private EasyImage(Builder builder) {
        context = builder.context;
        chooserTitle = builder.chooserTitle;
        folderName = builder.folderName;
        chooserType = builder.chooserType;
    }

    public boolean canDeviceHandleGallery() {
        return galleryIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public void openChooser(Activity activity) {
        activity.startActivityForResult(chooserIntent(), CHOOSER);
    }

    public void openChooser(Fragment fragment) {
        fragment.startActivityForResult(chooserIntent(), CHOOSER);
    }

    public void openCameraForImage(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != CHOOSER && requestCode != CAMERA) return;
        boolean camera = requestCode == CAMERA || data == null || data.getData() == null;
        MediaSource source = camera ? MediaSource.CAMERA_IMAGE : MediaSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source);
            return;
        }
        try {
            File folder = new File(activity.getCacheDir(), folderName == null ? "EasyImage" : folderName);
            folder.mkdirs();
            if (camera) {
                // With no EXTRA_OUTPUT the camera app returns only a small thumbnail in the "data"
                // extra, saved here as JPEG at quality 95; EasyImage gives the camera a file for
                // the full-size photo.
                Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");
                if (photo == null) throw new IllegalStateException("The camera returned no picture");
                File file = new File(folder, System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                callbacks.onMediaFilesPicked(new MediaFile[]{new MediaFile(file)}, source);
            } else {
                Uri uri = data.getData();
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
                if (extension == null) extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                File file = new File(folder, System.currentTimeMillis() + "." + (extension == null || extension.isEmpty() ? "jpg" : extension));
                try (InputStream in = activity.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                callbacks.onMediaFilesPicked(new MediaFile[]{new MediaFile(file)}, source);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source);
        }
    }

    private Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private Intent chooserIntent() {
        Intent pick = canDeviceHandleGallery() ? galleryIntent()
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, chooserTitle);
        // Only CAMERA_AND_GALLERY offers the camera here; in EasyImage CAMERA_AND_DOCUMENTS offers
        // it too, beside documents.
        if (chooserType == ChooserType.CAMERA_AND_GALLERY) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        return chooser;
    }

    public interface Callbacks {
        void onImagePickerError(Throwable error, MediaSource source);

        void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

        void onCanceled(MediaSource source);
    }

    public static class Builder {
        private final Context context;
        private String chooserTitle = "";
        private String folderName;
        private ChooserType chooserType = ChooserType.CAMERA_AND_DOCUMENTS;
        // the stand-in picks one image and keeps it in the cache, which is what the app asks for
        private boolean copyImagesToPublicGalleryFolder;
        private boolean allowMultiple;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setChooserTitle(String chooserTitle) {
            this.chooserTitle = chooserTitle;
            return this;
        }

        public Builder setCopyImagesToPublicGalleryFolder(boolean copy) {
            this.copyImagesToPublicGalleryFolder = copy;
            return this;
        }

        public Builder setChooserType(ChooserType chooserType) {
            this.chooserType = chooserType;
            return this;
        }

        public Builder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public Builder allowMultiple(boolean allowMultiple) {
            this.allowMultiple = allowMultiple;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(this);
        }
    }
}
