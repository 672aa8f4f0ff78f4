/*
 * Parses an RSS or Atom feed from a stream, file or string source with ROME's SyndFeedInput, wraps
 * it in a Feed and stores it in a TextCache. The builder only creates the request, and all parsing
 * happens in loadFromSource. createSource supplies an empty StringSource.
 */
package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rometools.rome.io.SyndFeedInput;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.TextCache;
import org.lansaza.lib.content.model.Feed;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

public class FeedRequest extends
        ContentRequest<Feed, TextCache, FeedRequest> {

    FeedRequest(@NonNull Context context, FeedBuilder builder) {
        super(context, builder);
    }

    @NonNull
    @Override
    protected TextCache buildCache(@NonNull ContentSource source, @Nullable Feed feed) {
        return new TextCache.Builder(source, feed).build();
    }

    @NonNull
    @Override
    protected TextCache loadFromSource(@NonNull Context context,
            @NonNull ContentSource source)
            throws Exception {
        // The parser is built without validation and with the configured locale. It accepts
        // DOCTYPE declarations and does not repair malformed XML before parsing.
        Locale locale = LocaleSettings.Companion.getInstance(context).getLocale();
        SyndFeedInput syndFeed = new SyndFeedInput(false, locale);
        syndFeed.setAllowDoctypes(true);
        syndFeed.setXmlHealerOn(false);

        if (source.getType().equals(InputStream.class)) {
            // The stream is read with the platform default charset and buffered.
            // Try-with-resources closes the reader, and with it the source stream.
            try (Reader reader = IOUtils.toBufferedReader(new InputStreamReader((InputStream) source.load(context)))) {
                return buildCache(source, new Feed(syndFeed.build(reader)));
            }
        } else if (source.getType().equals(File.class)) {
            // For file sources, ROME opens and reads the file itself.
            return buildCache(source, new Feed(syndFeed.build((File) source.load(context))));
        } else if (source.getType().equals(String.class)) {
            try (Reader reader = new StringReader((String) source.load(context))) {
                return buildCache(source, new Feed(syndFeed.build(reader)));
            }
        } else {
            throw new UnsupportedOperationException("Source is not supported");
        }
    }

    @NonNull
    @Override
    protected Class<TextCache> getCacheClass() {
        return TextCache.class;
    }

    @NonNull
    @Override
    protected Class<Feed> getOutputClass() {
        return Feed.class;
    }

    @NonNull
    @Override
    protected EmptySource createSource(@Nullable KContext context) {
        return new StringSource();
    }

    public static class FeedBuilder
            extends Builder<FeedBuilder, Feed, FeedRequest> {

        protected FeedBuilder(@NonNull RequestManager manager,
                @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected FeedRequest createRequest(@NonNull Context context) {
            return new FeedRequest(context, this);
        }
    }
}
