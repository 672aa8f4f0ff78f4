/*
 * Stores one string per URI in a DiskLruCache capped at 5 MB under the external cache directory.
 * The companion's LazyWithArg supplies a shared instance built from a Context, and buildKey maps
 * each URI to a key. The cache opens lazily on the first read or write. Failures are caught and
 * logged, so callers see null or a no-op instead of an exception.
 */
package org.lansaza.lib.loader.caching

import android.content.Context
import android.net.Uri
import com.jakewharton.disklrucache.DiskLruCache
import java.io.File
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.utils.LazyWithArg
import org.lansaza.lib.utils.PackageUtils

/**
 * Disk cache for loader metadata, keyed by URI and backed by [DiskLruCache].
 *
 * Each entry stores ONE string value under the requested key.
 */
class DiskMetadataCache(context: Context) {

    companion object : LazyWithArg<DiskMetadataCache, Context>(::DiskMetadataCache) {
        private const val version = 1

        private fun buildKey(uri: Uri): String {
            // Key from the authority plus the query and path hashes
            var host = uri.authority?.replace('.', '_') ?: "unknown"
            // Masking with 0xFFFFFFFF makes negative hash codes positive, so a hash of -1 becomes
            // 4294967295 and keys contain no minus sign. A missing query gives 0.
            val a = ((uri.query?.hashCode() ?: 0).toLong().and(0xFFFFFFFFL))
            val b = (uri.path?.hashCode()?.toLong()?.and(0xFFFFFFFFL)
                ?: uri.hashCode().toLong().and(0xFFFFFFFFL))
            // The authority "a.b" with both hashes 0 gives "a_b_0000000000_0000000000". URIs with
            // the same authority and hashes share one key.
            return String.format("%s_%010d_%010d", host, a, b)
        }
    }

    /**
     * The app version code is DiskLruCache's appVersion, so an app update discards old entries.
     * version is the value count, which leaves index 0 as the only slot.
     */
    private val diskCache: DiskLruCache by lazy {
        val dir = File(context.externalCacheDir, "loader_metadata")
        // 5 MB total cap across all entries
        DiskLruCache.open(dir, PackageUtils.getVersionCode(context, context.packageName),
            version, 5L * 1024L * 1024L)
    }

    private val cache: DiskLruCache get() = diskCache

    fun getCachedValue(uri: Uri): String? {
        val key = buildKey(uri)
        try {
            val snapshot = cache.get(key) ?: return null
            return snapshot.getString(0)
        } catch (e: Exception) {
            AppLog.warnWithCause(LogTags.logTag(this), "Unable to read cache entry $key", e)
            return null
        }
    }

    fun writeValue(uri: Uri, value: String) {
        val key = buildKey(uri)
        LogTags.logTag(this)
        try {
            // edit returns null while another edit holds this key, and the write is then skipped.
            val editor = cache.edit(key) ?: return
            try {
                editor.set(0, value)
                editor.commit()
            } catch (e: Exception) {
                AppLog.warnWithCause(LogTags.logTag(this), "Unable to write cache key $key", e)
            } finally {
                // Aborting after a failed set or commit releases the editor, so the key is not
                // left locked for later edits.
                editor.abortUnlessCommitted()
            }
        } catch (e: Exception) {
            AppLog.warnWithCause(LogTags.logTag(this), "Unable to edit cache key $key", e)
        }
    }
}
