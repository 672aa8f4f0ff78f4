/*
 * Loads plain text from a stream, file or string source, applies one literal search-and-replace
 * set on the builder, and caches the result in a StringCache. The replacement happens in
 * buildCache, so every loading path goes through it.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

public class TextRequest extends ContentRequest<String, StringCache, TextRequest> {

    /**
     * Never null, because the builder turns null into an empty string.
     */
    private final String search;
    private final String replacement;

    protected TextRequest(@NonNull Context context, TextBuilder builder) {
        super(context, builder);
        search = TextBuilder.getSearch(builder);
        replacement = TextBuilder.getReplacement(builder);
    }

    @NonNull
    @Override
    protected EmptySource createSource(@Nullable KContext context) {
        return new StringSource();
    }

    @NonNull
    @Override
    protected Class<StringCache> getCacheClass() {
        return StringCache.class;
    }

    @NonNull
    @Override
    protected Class<String> getOutputClass() {
        return String.class;
    }

    private String replaceText(String raw) {
        // StringUtils.replace substitutes every literal occurrence, e.g. "a-b-c" with search "-"
        // and replacement "+" gives "a+b+c". It returns the input unchanged when search is empty,
        // which is the default, and returns null for null input.
        return StringUtils.replace(raw, search, replacement);
    }

    @NonNull
    @Override
    protected StringCache buildCache(@NonNull ContentSource source, @Nullable String extractedText) {
        // Runs for every load, including the string-source path that does no reading.
        extractedText = replaceText(extractedText);
        return new StringCache.Builder(source, extractedText).build();
    }

    @NonNull
    @Override
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getType().equals(InputStream.class)) {
            try (InputStream stream = (InputStream) source.load(context)) {
                // Streams and files are decoded with the platform default charset, not with a
                // charset declared by the content.
                String text = IOUtils.toString(stream, Charset.defaultCharset());
                return buildCache(source, text);
            }
        } else if (source.getType().equals(File.class)) {
            File file = (File) source.load(context);
            String text = FileUtils.readFileToString(file, Charset.defaultCharset());
            return buildCache(source, text);
        } else if (source.getType().equals(String.class)) {
            return buildCache(source, (String) source.load(context));
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    public static class TextBuilder extends Builder<TextBuilder, String, TextRequest> {

        /**
         * The empty defaults make the replacement a no-op until setSearch is given a non-empty
         * value.
         */
        private String search = "";
        private String replacement = "";

        protected TextBuilder(@NonNull RequestManager manager,
                @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected TextRequest createRequest(@NonNull Context context) {
            return new TextRequest(context, this);
        }

        static String getReplacement(TextBuilder builder) {
            return builder.replacement;
        }

        static String getSearch(TextBuilder builder) {
            return builder.search;
        }

        public TextBuilder setReplacement(String replacement) {
            // Null is stored as an empty string. With a non-empty search, an empty replacement
            // deletes each match.
            this.replacement = replacement == null ? "" : replacement;
            return this;
        }

        public TextBuilder setSearch(String search) {
            this.search = search == null ? "" : search;
            return this;
        }

        /** Same as {@link #setSearch(String)}. */
        public TextBuilder withSearch(String search) {
            return setSearch(search);
        }

        /** Same as {@link #setReplacement(String)}. */
        public TextBuilder withReplace(String replacement) {
            return setReplacement(replacement);
        }
    }
}
