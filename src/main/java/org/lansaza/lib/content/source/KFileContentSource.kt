/*
 * Serves Kustom KFile URIs as local Files through KFileCache. The factory may extend the URI with
 * a search archive and a space id taken from the KContext's visualizer host; for provider files
 * these values are used in resolving the file. Resolution happens once, on the first call that
 * needs it, and the result is kept. Until then isValid and hasCache return true. fetch returns the
 * cached file unless it is missing or the options ask for a download, in which case the resolved
 * file is cached again.
 */
package org.lansaza.lib.content.source

import android.content.Context
import org.lansaza.config.SpaceId
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.extensions.appendIf
import java.io.File
import java.io.IOException

/**
 * A [ContentSource] to access files identified by a Kustom [KFile]
 *
 */
class KFileContentSource private constructor(uri: String,
                                             private val kFile: KFile,
                                             private val spaceId: SpaceId? = null,
                                             private val searchArchives: Array<KFile> = emptyArray()) : ContentSource<File>(uri) {

    /**
     * Stays null until resolveFile runs. isValid and hasCache use it to tell whether resolution
     * has happened.
     */
    private var cachedFile: KFile? = null

    @Synchronized
    private fun resolveFile(context: Context): KFile {
        var resolved = cachedFile
        if (resolved == null) {
            // Only provider files go through archive resolution, and a failed resolution falls
            // back to the original KFile.
            resolved = if (!kFile.isProvider) kFile else {
                kFile.resolveWithArchives(context, spaceId, *searchArchives)
                    ?: kFile
            }
            cachedFile = resolved
        }
        return resolved
    }

    override fun getSize(context: Context): Long {
        return try {
            // A failed lookup counts as size 0.
            KFileCache.getInstance(context).getLastModified(resolveFile(context))
        } catch (e: IOException) {
            0
        }
    }

    override val type: Class<File>
        get() = File::class.java

    override val isRemote: Boolean
        get() = false

    override fun isAvailable(context: Context): Boolean = true

    override fun isValid(context: Context): Boolean {
        // Before the first resolution this assumes the file is valid, and it does not trigger the
        // resolution itself.
        return if (cachedFile == null) true else try {
            KFileCache.getInstance(context).canFetch(resolveFile(context))
        } catch (e: IOException) {
            false
        }
    }

    override fun hasCache(context: Context): Boolean {
        // Also true before the first resolution. After it, this mirrors the cache's expiry check,
        // with any IOException counting as false.
        return cachedFile == null || try {
            KFileCache.getInstance(context).isExpired(context, resolveFile(context))
        } catch (e: IOException) {
            false
        }
    }

    @Throws(IOException::class)
    override fun fetch(context: Context, options: LoadOptions): File? {
        val cache = KFileCache.getInstance(context)
        val file = cache.getFile(context, resolveFile(context), false)
        // A missing local copy, or downloadIfNotLocal in the options, forces a fresh cacheFile
        // call.
        return if (file == null || options.downloadIfNotLocal) {
            cache.cacheFile(context, resolveFile(context))
        } else file
    }

    class KFileSourceFactory : SourceFactory() {

        override fun accepts(uri: String): Boolean = KFile.isKFileUri(uri)

        override fun create(uri: String, kContext: KContext?): ContentSource<*> {
            val kFile = KFile.Builder(uri).build()
            // Only provider files inside a KContext with a visualizer host get the extended
            // source.
            if (kFile.isProvider && kContext != null) {
                val visualizerHost = kContext.visualizerHost
                if (visualizerHost != null) {
                    val spaceId = visualizerHost.spaceId
                    val searchArchive = visualizerHost.searchArchive

                    // The suffixes make the URI differ per archive and space, e.g. uri +
                    // "/search:<archive>" + "/spaceId:<folderName>", so sources resolved against
                    // different spaces are not confused.
                    val newUri = StringBuilder()
                        .append(uri)
                        .appendIf(searchArchive != null, "/search:$searchArchive")
                        .appendIf(spaceId != null, "/spaceId:${spaceId?.folderName}")
                    return KFileContentSource(
                        newUri.toString(),
                        kFile,
                        spaceId,
                        if (searchArchive != null) arrayOf(searchArchive) else emptyArray()
                    )
                }
            }
            // All other cases resolve the KFile without a space or archives.
            return KFileContentSource(uri, kFile)
        }
    }
}
