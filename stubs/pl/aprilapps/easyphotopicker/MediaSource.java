package pl.aprilapps.easyphotopicker;

/** Stand-in for EasyImage's media sources (the library is not served here). */
public enum MediaSource {
    GALLERY, DOCUMENTS, CAMERA_IMAGE
}
