/*
 * Stores one GifDrawable and the width and height it was made for, built through its Builder from
 * a source and the drawable. Unlike BitmapCache, it measures the drawable on every getSize call
 * instead of once at construction.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Caches one animated gif drawable with the size it was made for; it expires once the drawable
 * is recycled, and its size is the drawable's allocated bytes.
 */
public class GifDrawableCache extends Cache<GifDrawable> {

    private final GifDrawable drawable;
    private final int width;
    private final int height;

    private GifDrawableCache(Builder builder) {
        super(builder);
        this.drawable = builder.drawable;
        this.width = builder.width;
        this.height = builder.height;
    }

    @Override
    public boolean isExpired() {
        // A null drawable never expires; only a recycled one does, which lets CacheManager.flush
        // drop it.
        return drawable != null && drawable.isRecycled();
    }

    @Override
    public int getSize() {
        // The byte count is a long, so it is capped at Integer.MAX_VALUE before the int cast; a
        // null drawable counts 0, which CacheManager raises to 1.
        return drawable != null ? (int) Math.min(Integer.MAX_VALUE, drawable.getAllocationByteCount()) : 0;
    }

    @Override
    public boolean isLocal() {
        // Always reported as local.
        return true;
    }

    @Nullable
    @Override
    public GifDrawable getData() {
        return drawable;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class Builder extends Cache.Builder<Builder, GifDrawable> {
        private final GifDrawable drawable;
        private int width;
        private int height;

        public Builder(@NonNull ContentSource source, @Nullable GifDrawable drawable) {
            super(source);
            this.drawable = drawable;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public GifDrawableCache build() {
            return new GifDrawableCache(this);
        }
    }
}
