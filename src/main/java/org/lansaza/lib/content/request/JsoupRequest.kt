/*
 * Loads HTML from a content source and picks elements with a Jsoup CSS selector. It keeps either
 * the text or one attribute of a single matched element as a string in a StringCache. The Builder
 * collects the selector, index and attribute, and createRequest passes it to the private
 * constructor, which copies them into read-only fields. loadFromSource branches on the source's
 * declared type, parses a stream, file or string into a Document, runs extractText and wraps the
 * result through buildCache. Any other source type raises UnsupportedOperationException.
 */
package org.lansaza.lib.content.request

import android.content.Context
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.lansaza.lib.KContext
import org.lansaza.lib.content.cache.StringCache
import org.lansaza.lib.content.source.EmptySource
import org.lansaza.lib.content.source.ContentSource
import org.lansaza.lib.content.source.StringSource
import java.io.File
import java.io.InputStream

class JsoupRequest private constructor(
    context: Context,
    builder: Builder
) : ContentRequest<String, StringCache, JsoupRequest>(context, builder) {
    private val selector = builder.selector
    private val index = builder.index
    private val attribute = builder.attribute

    /**
     * Returns an empty string when the index is negative or past the matches. For example,
     * selector "h1" with index 1 gives the second heading's text when two match, and "" when only
     * one matches. A null or blank attribute selects the element's text; otherwise the attribute's
     * value is returned.
     */
    private fun extractText(document: Document): String {
        val elements = document.select(selector)
        var filtered = ""
        if (index >= 0 && elements.size > index) {
            filtered = if (attribute.isNullOrBlank()) {
                elements[index].text()
            } else {
                elements[index].attr(attribute)
            }
        }
        return filtered
    }

    override fun buildCache(src: ContentSource<*>, data: String?): StringCache {
        return StringCache.Builder(src, data).build()
    }

    @Throws(Exception::class)
    override fun loadFromSource(
        context: Context,
        src: ContentSource<*>
    ): StringCache {
        return when (src.type) {
            // A null charset lets Jsoup detect the encoding, and use closes the stream once
            // parsing ends. The empty base URI leaves relative links in attributes unresolved.
            InputStream::class.java -> (src.load(context) as InputStream).use { data ->
                val document = Jsoup.parse(data, null, "")
                buildCache(
                    src,
                    extractText(document)
                )
            }
            File::class.java -> {
                val file = src.load(context) as File
                val document = Jsoup.parse(file, null, "")
                buildCache(
                    src,
                    extractText(document)
                )
            }
            String::class.java -> {
                val html = src.load(context) as String
                val document = Jsoup.parse(html)
                buildCache(
                    src,
                    extractText(document)
                )
            }
            else -> throw UnsupportedOperationException("Source is not supported")
        }
    }

    override fun getCacheClass(): Class<StringCache> {
        return StringCache::class.java
    }

    override fun getOutputClass(): Class<String> {
        return String::class.java
    }

    /**
     * Returns a new StringSource whatever kContext is, including null.
     */
    override fun createSource(kContext: KContext?): EmptySource<*> {
        return StringSource()
    }

    class Builder(
        manager: RequestManager,
        requestKey: String
    ) : ContentRequest.Builder<Builder, String, JsoupRequest>(
        manager,
        requestKey
    ) {
        /**
         * Defaults to empty, so callers set a real selector through withSelector before the
         * request runs.
         */
        var selector: String = ""
        var index = 0
        var attribute: String? = null

        fun withSelector(selector: String): Builder {
            this.selector = selector
            return this
        }

        fun withIndex(index: Int): Builder {
            this.index = index
            return this
        }

        fun withAttribute(attr: String?): Builder {
            this.attribute = attr
            return this
        }

        override fun createRequest(context: Context): JsoupRequest {
            return JsoupRequest(context, this)
        }
    }
}
