package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the Android-Image-Cropper library, which no registry serves: starts
 * {@link CropImageActivity} on an image and reads its result. Only the members the app calls.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_OUTPUT = "com.theartofdev.edmodo.cropper.OUTPUT";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    /** Starts building the crop of the image at uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Returns the result the crop screen gave back in data, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Exception error = (Exception) data.getSerializableExtra(EXTRA_ERROR);
        return new ActivityResult(data.getParcelableExtra(EXTRA_OUTPUT), error);
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private Uri output;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Where the cropped image is written; by default over the source. */
        public ActivityBuilder setOutputUri(Uri output) {
            this.output = output;
            return this;
        }

        /** Starts the crop screen for a result that comes back to the fragment. */
        public void start(Context context, Fragment fragment) {
            // Without setOutputUri this crop overwrites the source, where the library writes to a
            // temporary file in the app's cache.
            Intent intent = new Intent(context, CropImageActivity.class)
                    .putExtra(EXTRA_SOURCE, source)
                    .putExtra(EXTRA_OUTPUT, output != null ? output : source);
            fragment.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The result of the crop screen: the cropped image's URI, or the error that stopped it. */
    public static final class ActivityResult extends CropImageView.CropResult {
        ActivityResult(Uri uri, Exception error) {
            super(uri, error);
        }
    }
}
