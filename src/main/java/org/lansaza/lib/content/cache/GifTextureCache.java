/*
 * Stores one GifTexImage2D with the width and height it was made for, built through its Builder.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

import pl.droidsonroids.gif.GifTexImage2D;

/**
 * Caches one gif texture image with the size it was made for; its size is the bytes of one
 * frame (four per pixel).
 */
public class GifTextureCache extends Cache<GifTexImage2D> {

    private final GifTexImage2D texture;
    /**
     * The size the entry was made for, kept apart from the texture's own dimensions.
     */
    private final int width;
    private final int height;

    private GifTextureCache(Builder builder) {
        super(builder);
        this.texture = builder.texture;
        this.width = builder.width;
        this.height = builder.height;
    }

    @Override
    public boolean isExpired() {
        // Never expires, so only LRU eviction or clear removes it.
        return false;
    }

    @Override
    public int getSize() {
        // Computed on each call from the texture's own dimensions, not the stored width and
        // height; for example, 100 by 50 gives 100 × 50 × 4 = 20000 bytes.
        return texture != null ? texture.getWidth() * texture.getHeight() * 4 : 0;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Nullable
    @Override
    public GifTexImage2D getData() {
        return texture;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static final class Builder extends Cache.Builder<Builder, GifTexImage2D> {
        private final GifTexImage2D texture;
        private int width;
        private int height;

        public Builder(@NonNull ContentSource source, @Nullable GifTexImage2D texture) {
            super(source);
            this.texture = texture;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public GifTextureCache build() {
            return new GifTextureCache(this);
        }
    }
}
