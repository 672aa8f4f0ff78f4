/*
 * Wraps a possibly null androidx Palette in a Cache entry. Callers create the nested Builder with
 * a ContentSource and the palette, then call build(). The private constructor hands the builder to
 * the Cache superclass and reads the palette back through a package-level static accessor. The
 * entry always reports itself as never expired and not local, with a size of 1024.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import org.lansaza.lib.content.source.ContentSource;

public class RssCache extends Cache<Palette> {

    private final Palette palette;

    private RssCache(Builder builder) {
        super(builder);
        this.palette = Builder.getPalette(builder);
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int getSize() {
        return 1024;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Nullable
    @Override
    public Palette getData() {
        return palette;
    }

    public static final class Builder extends Cache.Builder<Builder, Palette> {

        private final Palette palette;

        public Builder(@NonNull ContentSource source, @Nullable Palette palette) {
            super(source);
            this.palette = palette;
        }

        static Palette getPalette(Builder builder) {
            return builder.palette;
        }

        public RssCache build() {
            return new RssCache(this);
        }
    }
}
