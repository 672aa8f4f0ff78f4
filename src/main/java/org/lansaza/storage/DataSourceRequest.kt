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

    /** The source of the uri, which DataSourceClient reads and caches under its id. */
    val dataSource by lazy { DataSource(uri) }

    /** The uri this request reads. */
    val sourceUri: Uri
        get() = uri

    /** True when only the cache may answer, so a miss gives no file rather than a fetch. */
    val cacheOnly: Boolean
        get() = skipFetch

    companion object {
        fun newBuilder(uri: Uri): Builder = Builder(uri)

        /** Same as [newBuilder]. */
        @JvmStatic
        fun builder(uri: Uri): Builder = newBuilder(uri)
    }
}

/** The request FontStorage takes: a uri with its skipCache and skipFetch flags. */
typealias StorageKey = DataSourceRequest
