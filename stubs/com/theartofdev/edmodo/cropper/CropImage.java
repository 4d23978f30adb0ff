/*
 * Stand-in for CropImage of the Android-Image-Cropper library
 * (com.theartofdev.edmodo:android-image-cropper, not served from Maven Central).
 * Keeps the library's names for the members the app calls: activity() builds the request that
 * starts CropImageActivity, and getActivityResult reads the cropped image's Uri or the error back.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public final class CropImage {

    /**
     * The request code CropImageActivity uses for its own image pick.
     */
    public static final int PICK_IMAGE_CHOOSER_REQUEST_CODE = 200;

    /**
     * The request code ActivityBuilder.start uses; the result arrives under it.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /**
     * The result code CropImageActivity returns when picking or cropping failed.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    // Intent extras passed to CropImageActivity and returned by it
    static final String EXTRA_ASPECT_RATIO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    /**
     * Starts a request with no source image: CropImageActivity lets the user pick one.
     */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Reads the result of CropImageActivity; null when it returned no data (the pick was
     * cancelled).
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {

        // The library's defaults: a free 1:1 window
        private int aspectRatioX = 1;
        private int aspectRatioY = 1;
        private boolean fixAspectRatio = false;
        private CharSequence activityTitle;

        private ActivityBuilder() {
        }

        /**
         * Sets the ratio of the crop and, as in the library, fixes it.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            this.aspectRatioX = aspectRatioX;
            this.aspectRatioY = aspectRatioY;
            this.fixAspectRatio = true;
            return this;
        }

        /**
         * With false the whole picked image is kept, as the library's crop window covers it.
         */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * The shape only draws the library's crop window; the cropped image stays rectangular there
         * too (the library masks an oval separately, in toOvalBitmap). CropImageActivity here has no crop
         * window, so the shape changes nothing.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence activityTitle) {
            this.activityTitle = activityTitle;
            return this;
        }

        /**
         * Starts CropImageActivity so that the result reaches the fragment's onActivityResult under
         * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Context context, Fragment fragment) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            intent.putExtra(EXTRA_TITLE, activityTitle);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * The file Uri of the cropped JPEG; null when cropping failed.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * Why picking or cropping failed; null on success.
         */
        public Exception getError() {
            return error;
        }
    }
}
