package pl.aprilapps.easyphotopicker;

import java.io.File;

/** Stand-in for EasyImage's picked file (the library is not served here): the copy of the picked image. */
public class MediaFile {
    private final File file;

    public MediaFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
