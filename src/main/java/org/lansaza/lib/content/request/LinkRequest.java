package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.XpathCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

/**
 * Reads an HTML document and returns the urls it links to (href and src attributes, made
 * absolute against the source url) that match the filter, in document order without duplicates.
 * The filter is a regular expression found anywhere in the url, or plain text when it is not a
 * valid expression; an empty filter matches every url.
 */
public class LinkRequest extends ContentRequest<String[], XpathCache, LinkRequest> {

    private final String filter;

    protected LinkRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
        filter = builder.filter;
    }

    @NonNull
    @Override
    protected EmptySource createSource(@Nullable KContext context) {
        return new StringSource();
    }

    @NonNull
    @Override
    protected Class<XpathCache> getCacheClass() {
        return XpathCache.class;
    }

    @NonNull
    @Override
    protected Class<String[]> getOutputClass() {
        return String[].class;
    }

    @NonNull
    @Override
    protected XpathCache buildCache(@NonNull ContentSource source, @Nullable String[] urls) {
        return new XpathCache.Builder(source, urls).build();
    }

    @NonNull
    @Override
    protected XpathCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        String html = HtmlRequest.readText(context, source);
        if (html == null) {
            return buildCache(source, new String[0]);
        }
        Document document = Jsoup.parse(html, source.getKey());
        Pattern pattern = compileFilter();
        Set<String> result = new LinkedHashSet<>();
        for (Element element : document.select("[href], [src]")) {
            String url = element.hasAttr("href") ? element.absUrl("href") : element.absUrl("src");
            if (url.isEmpty()) {
                url = element.hasAttr("href") ? element.attr("href") : element.attr("src");
            }
            if (!url.isEmpty() && (pattern != null ? pattern.matcher(url).find() : url.contains(filter))) {
                result.add(url);
            }
        }
        return buildCache(source, new ArrayList<>(result).toArray(new String[0]));
    }

    @Nullable
    private Pattern compileFilter() {
        try {
            return Pattern.compile(filter);
        } catch (PatternSyntaxException e) {
            return null;
        }
    }

    public static class Builder extends ContentRequest.Builder<Builder, String[], LinkRequest> {

        private String filter = "";

        protected Builder(@NonNull RequestManager manager, @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected LinkRequest createRequest(@NonNull Context context) {
            return new LinkRequest(context, this);
        }

        public Builder setUrlFilter(@Nullable String filter) {
            this.filter = filter == null ? "" : filter;
            return this;
        }

        /**
         * Same as {@link #setUrlFilter(String)}.
         */
        public Builder withUrlFilter(@Nullable String filter) {
            return setUrlFilter(filter);
        }
    }
}
