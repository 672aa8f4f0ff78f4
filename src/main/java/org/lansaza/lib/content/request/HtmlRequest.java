/*
 * A ContentRequest whose output is a String stored in a StringCache. loadFromSource reads the
 * source as text with readText, which dispatches on the source's declared type. It then either
 * keeps the text as it is or passes it through Jsoup to keep only the visible text. The raw choice
 * is set on the Builder and copied into the request by the constructor.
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
import org.jsoup.Jsoup;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

/**
 * Reads a web document as text: the visible text of its HTML, or the document as it is when raw.
 */
public class HtmlRequest extends ContentRequest<String, StringCache, HtmlRequest> {

    private final boolean raw;

    protected HtmlRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
        raw = builder.raw;
    }

    @NonNull
    @Override
    protected EmptySource createSource(@Nullable KContext context) {
        // The empty source is a StringSource, matching the String output type.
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

    @NonNull
    @Override
    protected StringCache buildCache(@NonNull ContentSource source, @Nullable String text) {
        return new StringCache.Builder(source, text).build();
    }

    @NonNull
    @Override
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        String document = readText(context, source);
        // A null document stays null in both modes; otherwise Jsoup drops the tags, so <p>Hi
        // <b>there</b></p> becomes Hi there.
        return buildCache(source, raw || document == null ? document : Jsoup.parse(document).text());
    }

    /**
     * Returns the content of a stream, file or text source as text; throws for other sources.
     */
    @Nullable
    static String readText(@NonNull Context context, @NonNull ContentSource<?> source) throws Exception {
        // The branch is chosen by the source's declared type, not by the runtime class of what
        // load returns.
        if (source.getType().equals(InputStream.class)) {
            // try-with-resources closes the stream even when reading fails.
            try (InputStream stream = (InputStream) source.load(context)) {
                // Bytes are decoded with the platform default charset, whatever the document
                // itself declares.
                return stream != null ? IOUtils.toString(stream, Charset.defaultCharset()) : null;
            }
        } else if (source.getType().equals(File.class)) {
            File file = (File) source.load(context);
            return file != null ? FileUtils.readFileToString(file, Charset.defaultCharset()) : null;
        } else if (source.getType().equals(String.class)) {
            return (String) source.load(context);
        } else {
            // Any other source type throws, and loadFromSource, which declares throws Exception,
            // lets the exception through.
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    public static class Builder extends ContentRequest.Builder<Builder, String, HtmlRequest> {

        /**
         * Defaults to false, so HTML is reduced to its text unless setRaw(true) is called.
         */
        private boolean raw = false;

        protected Builder(@NonNull RequestManager manager, @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected HtmlRequest createRequest(@NonNull Context context) {
            return new HtmlRequest(context, this);
        }

        public Builder setRaw(boolean raw) {
            this.raw = raw;
            return this;
        }

        /**
         * Same as {@link #setRaw(boolean)}.
         */
        public Builder withRaw(boolean raw) {
            // Delegates to setRaw, so both names set the same field.
            return setRaw(raw);
        }
    }
}
