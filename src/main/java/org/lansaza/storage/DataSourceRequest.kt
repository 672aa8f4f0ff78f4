package org.lansaza.storage

import android.net.Uri

/**
 * Private constructor: instances come only from Builder.build(), usually via newBuilder.
 */
data class DataSourceRequest private constructor(
    val uri: Uri,
    val skipCache: Boolean,
    val skipFetch: Boolean
) {

    /**
     * Both flags start false and can only be switched on.
     */
    data class Builder(
        private val uri: Uri,
        private var doSkipCache: Boolean = false,
        private var doSkipFetch: Boolean = false
    ) {

        fun skipCache() = apply {
            this.doSkipCache = true
        }

        fun skipFetch() = apply {
            this.doSkipFetch = true
        }

        fun build(): DataSourceRequest = DataSourceRequest(
            uri, doSkipCache, doSkipFetch
        )
    }

    /**
     * Declared in the body, so it is left out of equals, hashCode, copy and toString.
     */
    val builder = CacheEntry(uri)

    companion object {
        fun newBuilder(uri: Uri): Builder = Builder(uri)
    }
}
