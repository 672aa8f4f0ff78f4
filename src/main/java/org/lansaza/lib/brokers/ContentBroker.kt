/*
 * Serves presets' fetched content and regex formulas: refresh asks the shared content updater for
 * an update and flags content for redraw. reset empties the pattern cache before doing the same,
 * and replaceRegex reuses compiled patterns from that cache.
 */
package org.lansaza.lib.brokers

import android.util.LruCache
import java.util.regex.Pattern
import org.lansaza.lib.ContentUpdater
import org.lansaza.lib.UpdateFlags

/**
 * Fetched content (downloads, web text) on behalf of presets: asks the content updater for a
 * refresh when a preset is loaded, and keeps the regular expressions formulas apply to text.
 */
class ContentBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /**
     * Compiled patterns are keyed by the exact expression text; once 32 are held, the least
     * recently used is dropped and is compiled again on its next use.
     */
    private val patterns = LruCache<String, Pattern>(PATTERN_CACHE_SIZE)

    /** Asks for the content of the loaded presets to be checked and fetched again. */
    fun refresh() {
        ContentUpdater.getInstance().requestUpdate(context)
        invalidate(UpdateFlags.FLAG_UPDATE_CONTENT)
    }

    /** Drops what was kept for the previous preset, then refreshes the content. */
    fun reset() {
        patterns.evictAll()
        refresh()
    }

    /**
     * Returns [text] with every match of the regular expression [regex] replaced by
     * [replacement] ($1... refer to groups). An invalid expression throws.
     */
    fun replaceRegex(text: String, regex: String, replacement: String): String {
        // Pattern.compile throws before put, so a bad expression is never cached and throws again
        // on every call.
        val pattern = patterns.get(regex) ?: Pattern.compile(regex).also { patterns.put(regex, it) }
        return pattern.matcher(text).replaceAll(replacement)
    }

    private companion object {
        const val PATTERN_CACHE_SIZE = 32
    }
}
