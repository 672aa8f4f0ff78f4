/*
 * Keeps preset metadata strings on disk in a size-bounded LRU cache under the external cache
 * directory, one entry per URI. The cache opens lazily on first use, and both readValue and
 * writeValue turn the URI into a key with buildCacheKey. Failures are logged and swallowed, so
 * callers only ever see a miss (null) or a skipped write.
 */
package org.lansaza.lib.loader.caching

import android.content.Context
import android.net.Uri
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.PackageHelper
import org.lansaza.lib.utils.SingletonHolder

class PresetMetadataDiskCache(context: Context) {

    /**
     * The app's version code is passed as the cache version, so DiskLruCache discards old entries
     * after an app update; each entry holds one value, and the total is capped at 5 MB.
     */
    private val cache: DiskLruCache by lazy {
        val cacheDir = File(context.externalCacheDir, "loader_metadata")
        val version = PackageHelper.getVersionCode(context, context.packageName)
        DiskLruCache.open(
            cacheDir,
            version,
            1,
            // 5 MB
            5242880L
        )
    }

    fun readValue(uri: Uri): String? {
        var metaData: String? = null
        val cacheKey = buildCacheKey(uri)
        try {
            cache.get(cacheKey)?.run {
                metaData = getString(0)
            }
        } catch (e: Exception) {
            Logger.errorWithCause(logTag(), "Unable to read cache entry $cacheKey", e)
        }
        return metaData
    }

    fun writeValue(uri: Uri, value: String) {
        val cacheKey = buildCacheKey(uri)
        try {
            // edit returns null while the same key is already being edited, and then nothing is
            // written.
            cache.edit(cacheKey)?.run {
                try {
                    set(0, value)
                    commit()
                } catch (e: Exception) {
                    Logger.errorWithCause(this@PresetMetadataDiskCache.logTag(), "Unable to write cache key $cacheKey", e)
                } finally {
                    // Releases the editor when commit was not reached, so the entry is not left
                    // locked.
                    abortUnlessCommitted()
                }
            }
        } catch (err: Exception) {
            Logger.errorWithCause(this@PresetMetadataDiskCache.logTag(), "Unable to edit cache key $cacheKey", err)
        }
    }

    companion object : SingletonHolder<PresetMetadataDiskCache, Context>(::PresetMetadataDiskCache) {

        private const val cacheVersion = 1

        /**
         * Masking with 0xFFFFFFFF makes negative hash codes unsigned so they fit ten digits:
         * authority "a.b", no query and a path hashing to -1 give "a_b_0000000000_4294967295".
         */
        private fun buildCacheKey(uri: Uri): String {
            var raw: Long
            val host = uri.authority?.replace('.', '_') ?: "unknown"
            raw = (uri.query?.hashCode() ?: 0).toLong()
            val queryHash: Long = raw and 0xFFFFFFFFL
            raw = (uri.path?.hashCode() ?: uri.hashCode()).toLong()
            val pathHash: Long = raw and 0xFFFFFFFFL
            return String.format("%s_%010d_%010d", host, queryHash, pathHash)
        }
    }
}
