// Stand-in for ML Kit subject segmentation (com.google.mlkit:subject-segmentation), which no registry
// serves: what the segmenter gives, and where it runs.
package com.google.mlkit.vision.segmentation.subject;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class SubjectSegmenterOptions {

    final boolean foregroundBitmap;
    final Executor executor;

    private SubjectSegmenterOptions(Builder builder) {
        foregroundBitmap = builder.foregroundBitmap;
        executor = builder.executor;
    }

    public static class Builder {
        private boolean foregroundBitmap;
        /**
         * By default processing runs on the calling thread here, where ML Kit uses its own
         * background threads.
         */
        private Executor executor = Runnable::run;

        @NonNull
        public Builder enableForegroundBitmap() {
            foregroundBitmap = true;
            return this;
        }

        @NonNull
        public Builder enableForegroundConfidenceMask() {
            // this stand-in's result has only the foreground bitmap
            return this;
        }

        @NonNull
        public Builder setExecutor(@NonNull Executor executor) {
            this.executor = executor;
            return this;
        }

        @NonNull
        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions(this);
        }
    }
}
