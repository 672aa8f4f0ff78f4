package org.lansaza.lib.content.request;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.xml.xpath.XPathFactory;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.parser.Parser;
import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.StringCache;
import org.lansaza.lib.content.source.ContentSource;
import org.lansaza.lib.content.source.EmptySource;
import org.lansaza.lib.content.source.StringSource;

/**
 * Reads an XML (or HTML) document and returns the string value of an XPath expression over it,
 * for example "//item[1]/title" or "count(//item)".
 */
public class XPathRequest extends ContentRequest<String, StringCache, XPathRequest> {

    private final String xpath;

    protected XPathRequest(@NonNull Context context, Builder builder) {
        super(context, builder);
        xpath = builder.xpath;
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

    @NonNull
    @Override
    protected StringCache buildCache(@NonNull ContentSource source, @Nullable String value) {
        return new StringCache.Builder(source, value).build();
    }

    @NonNull
    @Override
    protected StringCache loadFromSource(@NonNull Context context, @NonNull ContentSource source) throws Exception {
        String document = HtmlRequest.readText(context, source);
        if (document == null) {
            return buildCache(source, null);
        }
        // Namespaces are left out so plain paths match the elements of namespaced feeds too
        org.w3c.dom.Document dom = new W3CDom()
                .namespaceAware(false)
                .fromJsoup(Jsoup.parse(document, "", Parser.xmlParser()));
        return buildCache(source, XPathFactory.newInstance().newXPath().evaluate(xpath, dom));
    }

    public static class Builder extends ContentRequest.Builder<Builder, String, XPathRequest> {

        private String xpath = "/";

        protected Builder(@NonNull RequestManager manager, @NonNull String sourceId) {
            super(manager, sourceId);
        }

        @Override
        protected XPathRequest createRequest(@NonNull Context context) {
            return new XPathRequest(context, this);
        }

        public Builder setXPath(@Nullable String xpath) {
            this.xpath = xpath == null || xpath.isEmpty() ? "/" : xpath;
            return this;
        }

        /**
         * Same as {@link #setXPath(String)}.
         */
        public Builder withXPath(@Nullable String xpath) {
            return setXPath(xpath);
        }
    }
}
