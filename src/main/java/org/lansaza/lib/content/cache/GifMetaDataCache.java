/*
 * Wraps a GifAnimationMetaData built through its Builder; the metadata itself is never inspected.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifAnimationMetaData;

/**
 * Caches the metadata of one gif (size, frame count, duration); it counts as one kilobyte.
 */
public class GifMetaDataCache extends Cache<GifAnimationMetaData> {

    private final GifAnimationMetaData metaData;

    private GifMetaDataCache(Builder builder) {
        super(builder);
        this.metaData = builder.metaData;
    }

    @Override
    public boolean isExpired() {
        // Never expires, so CacheManager.flush keeps it and only LRU eviction or clear removes it.
        return false;
    }

    @Override
    public int getSize() {
        // A fixed estimate, so each entry costs 1024 of the byte budget whatever the gif.
        return 1024;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Nullable
    @Override
    public GifAnimationMetaData getData() {
        return metaData;
    }

    public static final class Builder extends Cache.Builder<Builder, GifAnimationMetaData> {
        private final GifAnimationMetaData metaData;

        public Builder(@NonNull ContentSource source, @Nullable GifAnimationMetaData metaData) {
            super(source);
            this.metaData = metaData;
        }

        public GifMetaDataCache build() {
            return new GifMetaDataCache(this);
        }
    }
}
