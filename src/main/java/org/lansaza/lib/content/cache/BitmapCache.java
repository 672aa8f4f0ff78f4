/*
 * Holds one decoded bitmap together with the width, height, blur radius, sample size and density
 * it was made with, and exposes them through getters. Instances are made only through Builder,
 * which takes the source and the bitmap and lets the other settings be set in any order before
 * build. The byte size is captured once in the constructor, so the amount charged to CacheManager
 * stays the same for the whole life of the entry.
 */
package org.lansaza.lib.content.cache;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

/**
 * Caches one bitmap with the size, sample size, density and blur it was made for; it expires once
 * the bitmap is recycled, and its size is the bitmap's byte count.
 */
public class BitmapCache extends Cache<Bitmap> {

    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final int blurRadius;
    private final int sampleSize;
    private final float density;
    private final int size;

    private BitmapCache(Builder builder) {
        super(builder);
        this.bitmap = builder.bitmap;
        this.width = builder.width;
        this.height = builder.height;
        this.blurRadius = builder.blurRadius;
        this.sampleSize = builder.sampleSize;
        this.density = builder.density;
        // Measured once. A null or already recycled bitmap counts 0 bytes, which CacheManager
        // raises to 1, and a later recycle does not change this figure.
        this.size = bitmap != null && !bitmap.isRecycled() ? bitmap.getAllocationByteCount() : 0;
    }

    @Override
    public boolean isExpired() {
        // A null bitmap never expires; only a recycled one does, which lets CacheManager.flush
        // drop it.
        return bitmap != null && bitmap.isRecycled();
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public boolean isLocal() {
        // Always true, whatever source the bitmap came from.
        return true;
    }

    @Nullable
    @Override
    public Bitmap getData() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public float getDensity() {
        return density;
    }

    public static final class Builder extends Cache.Builder<Builder, Bitmap> {
        private final Bitmap bitmap;
        private int width;
        private int height;
        private int blurRadius;
        /**
         * Sample size defaults to 1, while width, height, blur radius and density default to 0.
         */
        private int sampleSize = 1;
        private float density;

        /**
         * The bitmap is fixed at construction; only the other settings have setters.
         */
        public Builder(@NonNull ContentSource source, @Nullable Bitmap bitmap) {
            super(source);
            this.bitmap = bitmap;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBlurRadius(int blurRadius) {
            this.blurRadius = blurRadius;
            return this;
        }

        public Builder setSampleSize(int sampleSize) {
            this.sampleSize = sampleSize;
            return this;
        }

        public Builder setDensity(float density) {
            this.density = density;
            return this;
        }

        public BitmapCache build() {
            return new BitmapCache(this);
        }
    }
}
