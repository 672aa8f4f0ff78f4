// Stand-in for ML Kit subject segmentation (com.google.mlkit:subject-segmentation), which no registry
// serves: the foreground of an image.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * ML Kit's result also has getForegroundConfidenceMask.
 */
public class SubjectSegmentationResult {

    private final Bitmap foregroundBitmap;

    SubjectSegmentationResult(@Nullable Bitmap foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    @Nullable
    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }
}
