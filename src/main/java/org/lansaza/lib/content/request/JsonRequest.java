/*
 * Extracts one string from a JSON document with a JsonPath expression and caches it in a
 * StringCache. The path is fixed from the builder at construction. loadFromSource applies it to a
 * stream, file or string source, and JsonExtensions.readString turns the match into the stored
 * text.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.io.File;
import java.io.InputStream;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;
import org.lansaza.lib.extensions.JsonExtensions;

public class JsonRequest extends ContentRequest<String, StringCache, JsonRequest> {

    private final String path;

    protected JsonRequest(@NonNull Context context, JsonBuilder builder) {
        super(context, builder);
        // The path always starts with "$", the JsonPath root. Without a call to setJsonPath it is
        // the root itself.
        path = JsonBuilder.getJsonPath(builder);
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

    private String readPath(ReadContext readContext) {
        return JsonExtensions.readString(readContext, path);
    }

    @NonNull
    @Override
    protected StringCache buildCache(@NonNull ContentSource source, @Nullable String extractedText) {
        return new StringCache.Builder(source, extractedText).build();
    }

    @NonNull
    @Override
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        if (source.getType().equals(InputStream.class)) {
            try (InputStream stream = (InputStream) source.load(context)) {
                // limit(1) caps the evaluation at one result, so a path matching many nodes yields
                // at most the first.
                ReadContext readContext = JsonPath.parse(stream).limit(1);
                return buildCache(source, readPath(readContext));
            }
        } else if (source.getType().equals(File.class)) {
            File file = (File) source.load(context);
            ReadContext readContext = JsonPath.parse(file).limit(1);
            return buildCache(source, readPath(readContext));
        } else if (source.getType().equals(String.class)) {
            ReadContext readContext = JsonPath.parse((String) source.load(context)).limit(1);
            return buildCache(source, readPath(readContext));
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    public static class JsonBuilder extends Builder<JsonBuilder, String, JsonRequest> {

        /**
         * Root expression, so without setJsonPath the whole document is addressed.
         */
        private String jsonPath = "$";

        protected JsonBuilder(@NonNull RequestManager manager,
                @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected JsonRequest createRequest(@NonNull Context context) {
            return new JsonRequest(context, this);
        }

        public JsonBuilder setJsonPath(@NonNull String path) {
            // Callers pass the path without its root, e.g. ".items[0].title" becomes
            // "$.items[0].title". Each call replaces the previous path rather than appending to
            // it.
            this.jsonPath = "$" + path;
            return this;
        }

        /** Same as {@link #setJsonPath(String)}. */
        public JsonBuilder withJsonPath(@NonNull String path) {
            return setJsonPath(path);
        }

        static String getJsonPath(JsonBuilder builder) {
            return builder.jsonPath;
        }
    }
}
