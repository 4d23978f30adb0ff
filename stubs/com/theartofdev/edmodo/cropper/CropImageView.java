/*
 * Stand-in for CropImageView of the Android-Image-Cropper library
 * (com.theartofdev.edmodo:android-image-cropper, not served from Maven Central).
 * The app names only its CropShape enum, which it passes to CropImage.ActivityBuilder.setCropShape.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * The shape of the library's crop window.
     */
    public enum CropShape {
        RECTANGLE,
        OVAL
    }
}
