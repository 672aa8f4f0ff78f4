/*
 * Holds a possibly null String in a Cache entry. It is created only through the nested Builder,
 * whose build() passes itself to the private constructor so the superclass and the value come from
 * one builder. The entry never expires and is never local.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

public class StringCache extends Cache<String> {

    private final String value;

    private StringCache(Builder builder) {
        super(builder);
        this.value = Builder.getValue(builder);
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public int getSize() {
        // Size counts UTF-16 chars, not bytes: "héllo" gives 5, and a null value gives 0.
        return value != null ? value.length() : 0;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Nullable
    @Override
    public String getData() {
        return value;
    }

    public static final class Builder extends Cache.Builder<Builder, String> {

        private final String value;

        public Builder(@NonNull ContentSource source, @Nullable String value) {
            super(source);
            this.value = value;
        }

        static String getValue(Builder builder) {
            return builder.value;
        }

        public StringCache build() {
            return new StringCache(this);
        }
    }
}
