package pl.aprilapps.easyphotopicker;

/** Stand-in for EasyImage's chooser types (the library is not served here). */
public enum ChooserType {
    CAMERA_AND_DOCUMENTS, CAMERA_AND_GALLERY
}
