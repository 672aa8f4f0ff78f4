// Stand-in for ML Kit subject segmentation (com.google.mlkit:subject-segmentation), which no registry
// serves. It has no model: the foreground mask comes from a test's own call to setTestMask, and with
// none given, processing fails.
package com.google.mlkit.vision.segmentation.subject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SubjectSegmentation {

    @Nullable
    static volatile float[] testMask;

    private SubjectSegmentation() {
    }

    @NonNull
    public static SubjectSegmenter getClient(@NonNull SubjectSegmenterOptions options) {
        return new SubjectSegmenter(options);
    }

    /**
     * Sets the foreground confidence of each pixel (row by row, 0 to 1) that the segmenter gives
     * for the next images; for tests only.
     */
    public static void setTestMask(@Nullable float[] mask) {
        testMask = mask;
    }
}
