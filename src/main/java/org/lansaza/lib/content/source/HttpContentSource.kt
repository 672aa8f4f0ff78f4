package org.lansaza.lib.content.source

import android.content.Context
import java.io.File
import java.io.IOException
import okhttp3.Request
import org.lansaza.http.HttpClients
import org.lansaza.lib.KContext
import org.lansaza.lib.caching.GenericCache

/**
 * A [ContentSource] for http and https urls: the content is downloaded through the app's http
 * client into the [GenericCache] and served from there until it is downloaded again.
 */
class HttpContentSource private constructor(uri: String) : ContentSource<File>(uri) {

    private fun getCachedFile(context: Context): File? = GenericCache.getInstance(context).getFile(key)

    // The time of the last download, 0 before the first one
    override fun getSize(context: Context): Long = getCachedFile(context)?.lastModified() ?: 0

    override val type: Class<File>
        get() = File::class.java

    override val isRemote: Boolean
        get() = true

    override fun isAvailable(context: Context): Boolean = true

    override fun hasCache(context: Context): Boolean = getCachedFile(context) == null

    /**
     * Returns the local copy unless downloadIfNotLocal asks for a new one; a failed download
     * falls back to the local copy and throws only when there is none.
     */
    @Throws(IOException::class)
    override fun fetch(context: Context, options: LoadOptions): File? {
        val cached = getCachedFile(context)
        if (cached != null && !options.downloadIfNotLocal || !options.networkAvailable) {
            return cached
        }
        return try {
            download(context)
        } catch (e: IOException) {
            cached ?: throw e
        }
    }

    @Throws(IOException::class)
    private fun download(context: Context): File {
        val request = Request.Builder().url(key).build()
        HttpClients.newBuilder(context).newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Download failed '$key' => ${response.code}")
            }
            val body = response.body ?: throw IOException("Empty response for '$key'")
            return GenericCache.getInstance(context).cacheStream(key, body.byteStream())
                ?: throw IOException("Unable to cache '$key'")
        }
    }

    class HttpSourceFactory : SourceFactory() {

        override fun accepts(uri: String): Boolean =
            uri.startsWith("http://", true) || uri.startsWith("https://", true)

        override fun create(uri: String, kContext: KContext?): ContentSource<*> = HttpContentSource(uri)
    }
}
