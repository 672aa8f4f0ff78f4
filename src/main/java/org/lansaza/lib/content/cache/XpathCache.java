/*
 * Caches an array of strings built through the nested Builder, and always reports it as never
 * expired and not local. Its size is the total length of all strings, worked out once in the
 * constructor.
 */
package org.lansaza.lib.content.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.content.source.ContentSource;

public class XpathCache extends Cache<String[]> {

    private final String[] values;
    private final int length;

    private XpathCache(Builder builder) {
        super(builder);
        this.values = Builder.getValues(builder);
        // Example: {"ab", "cde"} sums to 5, and a null array gives 0. Each element must be
        // non-null, or the loop throws NullPointerException during build(). The array is kept as
        // passed, so later edits to it do not change the stored size.
        int length = 0;
        if (values != null) {
            for (String value : values) {
                length += value.length();
            }
        }
        this.length = length;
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
    public String[] getData() {
        return values;
    }

    public static final class Builder extends Cache.Builder<Builder, String[]> {

        private final String[] values;

        public Builder(@NonNull ContentSource source, @Nullable String[] values) {
            super(source);
            this.values = values;
        }

        static String[] getValues(Builder builder) {
            return builder.values;
        }

        public XpathCache build() {
            return new XpathCache(this);
        }
    }
}
