// Stand-in for ML Kit (com.google.mlkit:vision-common), which no registry serves: an image to process.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

public class InputImage {

    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Wraps an upright bitmap; this stand-in takes no other rotation than 0. */
    @NonNull
    public static InputImage fromBitmap(@NonNull Bitmap bitmap, int rotationDegrees) {
        // ML Kit's fromBitmap also takes 90, 180 and 270.
        if (rotationDegrees != 0) throw new IllegalArgumentException("Only upright images are supported");
        return new InputImage(bitmap);
    }

    @NonNull
    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
