package org.lansaza.lib.content.source

/**
 * How a source loads its content: whether the network may be used, and whether remote content
 * is downloaded again even when a local copy exists.
 */
class LoadOptions private constructor(builder: Builder) {

    val networkAvailable: Boolean = builder.networkAvailable
    val downloadIfNotLocal: Boolean = builder.downloadIfNotLocal

    /** Starts with the network allowed and local copies used. */
    class Builder {
        internal var networkAvailable = true
        internal var downloadIfNotLocal = false

        fun setNetworkAvailable(available: Boolean) = apply { networkAvailable = available }

        fun setDownloadIfNotLocal(download: Boolean) = apply { downloadIfNotLocal = download }

        fun build() = LoadOptions(this)
    }
}
