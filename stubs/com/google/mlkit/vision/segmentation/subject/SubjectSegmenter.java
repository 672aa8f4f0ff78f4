// Stand-in for ML Kit subject segmentation (com.google.mlkit:subject-segmentation), which no registry
// serves: applies the mask a test gave (SubjectSegmentation.setTestMask) to the image; fails without one.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

public class SubjectSegmenter {

    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    @NonNull
    public Task<SubjectSegmentationResult> process(@NonNull InputImage image) {
        TaskCompletionSource<SubjectSegmentationResult> source = new TaskCompletionSource<>();
        options.executor.execute(() -> {
            Bitmap bitmap = image.getBitmapInternal();
            float[] mask = SubjectSegmentation.testMask;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // ML Kit finds the mask with its model; here a given mask of the wrong length, such as
            // 12 values for a 4 by 4 image, fails like none.
            if (mask == null || mask.length != w * h) {
                source.setException(new IllegalStateException("No segmentation model"));
                return;
            }
            Bitmap foreground = null;
            if (options.foregroundBitmap) {
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                for (int i = 0; i < pixels.length; i++) {
                    int alpha = Math.round(Math.max(0f, Math.min(1f, mask[i])) * (pixels[i] >>> 24));
                    pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
                }
                foreground = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            }
            source.setResult(new SubjectSegmentationResult(foreground));
        });
        return source.getTask();
    }
}
