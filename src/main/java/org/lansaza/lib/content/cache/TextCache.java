/*
 * Stores a parsed Feed in a Cache entry built through the nested Builder. getData and getFeed
 * return the same field, which may be null. Expiry and locality are fixed to false for every
 * instance.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.model.Feed;
import org.lansaza.lib.content.source.ContentSource;

public class TextCache extends Cache<Feed> {

    private final Feed text;
    private final int length;

    private TextCache(Builder builder) {
        super(builder);
        this.text = Builder.getText(builder);
        // Size is a fixed estimate of 5120 (5*1024), set once and independent of how many entries
        // the feed holds or whether it is null.
        this.length = 5*1024;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int getSize() {
        return length;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Nullable
    @Override
    public Feed getData() {
        return text;
    }

    /**
     * Same as {@link #getData()}.
     */
    @Nullable
    public Feed getFeed() {
        return text;
    }

    public static final class Builder extends Cache.Builder<Builder, Feed> {

        private final Feed text;

        public Builder(@NonNull ContentSource source, @Nullable Feed text) {
            super(source);
            this.text = text;
        }

        static Feed getText(Builder builder) {
            return builder.text;
        }

        public TextCache build() {
            return new TextCache(this);
        }
    }
}
