/*
 * Caches files described by KFile in a DiskLruCache, storing for each key the data plus five
 * metadata strings: path, source URI, display name, length and write time. getFile serves a cached
 * copy, or fetches through cacheFile when asked or when a debug flag bypasses caching. Failed
 * fetches are tracked in pendingRetries, which holds further attempts off with an exponential
 * delay. Expiry is decided by CacheEntry objects, which are rebuilt from disk metadata and kept in
 * entryCache until the data file's modification time changes. preload unpacks a preset archive
 * into separate entries and recurses into entries of the komponent variant.
 */
package org.lansaza.lib.caching

import android.content.Context
import android.net.Uri
import android.util.LruCache
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlin.math.pow
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugFlags
import org.lansaza.config.variants.PresetVariant
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.KFile
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.utils.PackageUtils

class KFileCache private constructor(directory: File, maxSize: Long) : Closeable {

    @Transient
    private val diskCache: DiskLruCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize)

    override fun close() {
        diskCache.close()
    }

    /**
     * The data file's modification time serves as a version. A nonzero time means the entry
     * exists, so e!! cannot fail, and a kept CacheEntry is reused only while its recorded time
     * matches. A zero time drops any kept CacheEntry and reports no entry.
     */
    private fun getCacheEntry(kFile: KFile): CacheEntry? {
        val hashedKey = kFile.cacheKey
        try {
            val e = diskCache.get(hashedKey)
            val lastModified = readLastModified(e)
            return if (lastModified != 0L) {
                var c = entryCache.get(hashedKey)
                if (c == null || c.lastModified != lastModified) {
                    c = CacheEntry(e!!, lastModified)
                    entryCache.put(hashedKey, c)
                }
                c
            } else {
                entryCache.remove(hashedKey)
                null
            }

        } catch (e: IOException) {
            return null
        }

    }

    /** Drops the cached copy of the file, so that the next read fetches it again. */
    fun remove(kFile: KFile) {
        try {
            diskCache.remove(kFile.cacheKey)
        } catch (ignored: IOException) {
        }
        // The kept CacheEntry is cleared even when the disk removal failed, so the next lookup
        // rebuilds it from disk.
        entryCache.remove(kFile.cacheKey)
    }

    fun isExpired(context: Context, kFile: KFile): Boolean {
        // A file with no cache entry counts as not expired.
        return getCacheEntry(kFile)?.checkExpired(context) ?: false
    }

    fun cacheFile(context: Context, kFile: KFile): File? {
        val hashedKey = kFile.cacheKey
        var editor: DiskLruCache.Editor? = null
        var inputStream: InputStream? = null
        try {
            // While a failure is recorded for the key, a new fetch runs only once its retry time
            // has passed; before that the call returns null without opening the source.
            if (pendingRetries.containsKey(hashedKey)) {
                val retryState = pendingRetries[hashedKey]!!
                if (!retryState.isBlocked) {
                    return null
                }
            }

            // A null editor means another write to this key is in progress, so nothing is fetched.
            editor = diskCache.edit(hashedKey) ?: return null
            val imageFile = editor.getFile(DATA_INDEX)

            val source = kFile.openStream(context)
            inputStream = source.stream
            FileUtils.copyInputStreamToFile(inputStream, imageFile)
            try {
                // The source is closed right after the copy; errors from closing are ignored.
                inputStream.close()
            } catch (ignored: Exception) {
            }

            // Slots 1 to 5 hold text metadata that CacheEntry reads back by the same index
            // constants, so these writes and those constants must change together.
            editor.set(
                PATH_INDEX,
                kFile.uriString
            )
            editor.set(
                URI_INDEX,
                source.uriString
            )
            editor.set(
                KFILE_JSON_INDEX,
                source.displayName
            )
            editor.set(
                CONTENT_LENGTH_INDEX,
                source.length.toString()
            )
            editor.set(
                LAST_MODIFIED_INDEX,
                System.currentTimeMillis().toString()
            )
            editor.commit()
            // A successful write clears the backoff and the kept CacheEntry for the key, so expiry
            // is checked again against the new copy.
            pendingRetries.remove(hashedKey)
            entryCache.remove(hashedKey)

            return diskCache.get(hashedKey).getFile(DATA_INDEX)
        } catch (e: IOException) {
            // Any IOException, whether from the source or from disk, feeds the backoff for this
            // key.
            recordCacheFailure(hashedKey, e)
            try {
                editor?.abort()
                inputStream?.close()
            } catch (ignored: Exception) {
            }

        }

        return null
    }

    /**
     * Records a cache failure for the given key, updating retry state with exponential backoff.
     * Logs a warning with the error message, key, and retry delay.
     */
    private fun recordCacheFailure(hashedKey: String, exception: IOException) {
        // The first failure creates state with one attempt, and each later failure raises the
        // count and restarts the timer. Example: after three failures attempts is 3, so the next
        // fetch waits 2^3 = 8 seconds from the last one.
        if (!pendingRetries.containsKey(hashedKey)) {
            val retryState = RetryState()
            pendingRetries[hashedKey] = retryState
        } else {
            val retryState = pendingRetries[hashedKey]!!
            retryState.recordFailure()
        }
        AppLog.warn(
            LogTags.logTag(this),
            "Cache get failed for $hashedKey: ${exception.message}, retry: ${pendingRetries[hashedKey]?.retrySeconds} secs"
        )
    }

    fun getFile(context: Context, kFile: KFile, fetch: Boolean): File? {
        val hashedKey = kFile.cacheKey
        // Caching is bypassed only in debug or staging builds with the no-cache flag set, and then
        // every call fetches again.
        val ignoreCache = BuildEnv.isDebugOrStaging() &&
                DebugFlags.get(context).isNoCacheOnPresetLoad
        if (ignoreCache) {
            AppLog.info(LogTags.logTag(this), "Ignoring cache for $kFile")
        }

        try {
            val e = diskCache.get(hashedKey)
            // Without fetch, an existing entry is returned as it is, even if it would count as
            // expired; with fetch, the expiry check can force a new download.
            if (!ignoreCache && e != null) {
                val expired = fetch && isExpired(context, kFile)
                if (!expired) {
                    return e.getFile(DATA_INDEX)
                }
            }

            // A miss returns null unless fetching is allowed or caching is bypassed.
            if (fetch || ignoreCache) {
                return cacheFile(context, kFile)
            }
        } catch (ignored: IOException) {
        }

        return null
    }

    fun getLastModified(kFile: KFile): Long {
        // The kept CacheEntry is read first, with disk as the fallback; 0 means no entry.
        val c = entryCache[kFile.cacheKey] ?: getCacheEntry(kFile)
        return c?.lastModified ?: 0L
    }

    fun preload(context: Context, kFile: KFile) {
        // The preset root is rebuilt from authority and archive alone, so any path inside kFile is
        // dropped and the whole archive is handled.
        val presetKFile = KFile.Builder()
            .setAuthority(kFile.authority)
            .setArchive(kFile.archive)
            .build()
        val toPreload = mutableListOf<KFile>()
        val configKFile = KFile.Builder(presetKFile)
            .appendPath(PresetVariant.fromFileNameOrDefault(presetKFile.uriString).configJsonFileName)
            .build()
        // A missing config entry gives null and an expired one gives true; both trigger a reload,
        // and only a cached, unexpired config skips it.
        val cachedConfig = getCacheEntry(configKFile)
        val expired = cachedConfig?.checkExpired(context)
        if (expired != false) {
            AppLog.infoFormatted(
                LogTags.logTag(this),
                "Preload: %s [%s]",
                kFile, if (cachedConfig == null) "new" else "expired"
            )
            var editor: DiskLruCache.Editor? = null
            var inputStream: ZipInputStream? = null
            var ioException: IOException? = null
            try {
                val source = presetKFile.openStream(context)
                inputStream = ZipInputStream(source.stream)
                // Each zip entry becomes its own cache entry, keyed by the preset path plus the
                // entry name.
                while ((true)) {
                    val nextEntry = inputStream.nextEntry ?: break
                    val entryKFile = KFile.Builder(presetKFile)
                        .appendPath(nextEntry.name)
                        .build()
                    // Entries of the komponent variant are collected here and preloaded as presets
                    // of their own once this archive is done.
                    if (PresetVariant.fromFileNameOrDefault(entryKFile.uriString) == PresetVariant.komponentVariant) {
                        toPreload += entryKFile
                    }
                    val hashedKey = entryKFile.cacheKey
                    // A busy key gives a null editor; that entry's bytes are then skipped, as
                    // nextEntry moves past them.
                    editor = diskCache.edit(hashedKey)
                    if (editor != null) {
                        val imageFile = editor.getFile(DATA_INDEX)
                        FileUtils.openOutputStream(imageFile).use {
                            IOUtils.copy(inputStream, it)
                        }
                        // Every entry records the argument kFile's URI and the archive source's
                        // URI, name and length, not values taken from the zip entry.
                        editor.set(
                            PATH_INDEX,
                            kFile.uriString
                        )
                        editor.set(
                            URI_INDEX,
                            source.uriString
                        )
                        editor.set(
                            KFILE_JSON_INDEX,
                            source.displayName
                        )
                        editor.set(
                            CONTENT_LENGTH_INDEX,
                            source.length.toString()
                        )
                        editor.set(
                            LAST_MODIFIED_INDEX,
                            System.currentTimeMillis().toString()
                        )
                        editor.commit()
                    }
                    // The kept CacheEntry is dropped even when the entry was skipped, so its next
                    // lookup reads disk again.
                    entryCache.remove(hashedKey)
                }
            } catch (e: IOException) {
                ioException = e
            }

            if (ioException != null) {
                AppLog.warnWithCause(
                    LogTags.logTag(this),
                    "Unable to read data from preset: $presetKFile",
                    ioException
                )
            }
            try {
                // editor holds the last one opened, which is the only one that can be left
                // uncommitted after an exception.
                editor?.abortUnlessCommitted()
                inputStream?.close()
            } catch (ignored: Exception) {
            }

        }
        // Recursion happens only when this preset was reloaded, since toPreload stays empty
        // otherwise.
        for (k in toPreload) {
            preload(context, k)
        }
    }

    /**
     * Returns false while a failed fetch of [kFile] still waits for its retry delay.
     */
    fun canFetch(kFile: KFile): Boolean {
        val hashedKey = kFile.cacheKey
        if (pendingRetries.containsKey(hashedKey)) {
            val retryState = pendingRetries[hashedKey]
            return retryState != null && retryState.isBlocked
        }
        return true
    }

    /**
     * Tracks failures of one key. The wait before the next attempt is 2^attempts seconds from the
     * last failure, so 1, 2 and 3 attempts give 2, 4 and 8 seconds.
     */
    private class RetryState {
        private var attempts: Int = 1
        private var lastAttempt: Long = System.currentTimeMillis()

        val retryAt: Long
            get() = lastAttempt + (2.0.pow(attempts.toDouble())).toInt() * MILLIS_PER_SECOND

        val retrySeconds: Int
            get() = (2.0.pow(attempts.toDouble())).toInt() * MILLIS_PER_SECOND / MILLIS_PER_SECOND

        fun recordFailure() {
            lastAttempt = System.currentTimeMillis()
            attempts++
        }

        /**
         * This is true once the retry time has passed, meaning a new attempt is allowed, and both
         * cacheFile and canFetch read it that way.
         */
        val isBlocked: Boolean
            get() = System.currentTimeMillis() > retryAt
    }

    /**
     * Holds an entry's metadata, read once from the DiskLruCache value at construction, together
     * with the data file time used to detect a newer copy.
     */
    private class CacheEntry(entry: DiskLruCache.Value, val lastModified: Long) {

        /**
         * lazy defers the build until first use, after path below has been set.
         */
        val kFile: KFile by lazy {
            KFile.Builder(path).build()
        }
        private val path: String = entry.getString(PATH_INDEX)
        private val uri: Uri? = entry.getString(URI_INDEX)
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { Uri.parse(it) }

        /**
         * A missing or unparseable length becomes 0, which turns off the package-size comparison
         * in checkExpired.
         */
        private val contentLength: Long = entry
            .getString(CONTENT_LENGTH_INDEX)?.toLongOrNull() ?: 0
        private val kFileJson: String = entry.getString(KFILE_JSON_INDEX)
        private var expired: Boolean = false

        /**
         * Once expiry is true it stays true without checking again. With a source URI, the entry
         * is expired when the stored length is smaller than the file's current size; for example,
         * 1000 stored against 1200 now is expired, and a smaller current size never is. Without a
         * URI, the display name goes to PackageUtils.getPackageSize, where a size of 0 counts as
         * unknown rather than newer.
         */
        fun checkExpired(context: Context): Boolean {
            if (expired) {
                return true
            }
            if (uri != null) {
                expired = contentLength < kFile.getSize(context)
            } else if (!StringUtils.isEmpty(kFileJson) && contentLength != 0L) {
                val length = PackageUtils.getPackageSize(context, kFileJson)
                expired = length != 0L && contentLength < length
            }
            return expired
        }
    }


    companion object {
        private const val MILLIS_PER_SECOND = 1000
        private var instance: KFileCache? = null
        private const val MAX_SIZE = 100L * 1024L * 1024L // 100 MB
        private const val DATA_INDEX = 0
        private const val PATH_INDEX = 1
        private const val URI_INDEX = 2
        private const val KFILE_JSON_INDEX = 3
        private const val CONTENT_LENGTH_INDEX = 4
        private const val LAST_MODIFIED_INDEX = 5
        private const val APP_VERSION = 2
        private const val VALUE_COUNT = 6
        /**
         * Both maps live in the companion, so they are shared by all instances and outlive any one
         * of them.
         */
        private val pendingRetries = ConcurrentHashMap<String, RetryState>()
        /**
         * Holds up to 200 CacheEntry objects, counted one per entry.
         */
        private val entryCache = LruCache<String, CacheEntry>(200)


        @JvmStatic
        fun getInstance(context: Context): KFileCache {
            synchronized(LogTags.logTag(this)) {
                if (instance == null) {
                    instance = KFileCache(
                        AppContext.getKFileCache(context),
                        MAX_SIZE
                    )
                }
            }
            return instance!!
        }

        @JvmStatic
        fun clearCache() {
            pendingRetries.clear()
        }

        /** Same as [getInstance]; also reached as `KFileCache[context]`. */
        @JvmStatic
        operator fun get(context: Context): KFileCache = getInstance(context)

        /** Same as [clearCache]. */
        @JvmStatic
        fun clearAll() = clearCache()

        /**
         * Gives the data file's modification time, or 0 when the value is null, the file is absent
         * or reading it throws; getCacheEntry takes 0 as no entry.
         */
        private fun readLastModified(value: DiskLruCache.Value?): Long {
            try {

                return value?.getFile(DATA_INDEX)?.lastModified() ?: 0L

            } catch (e: Exception) {
                AppLog.warnWithCause(
                    LogTags.logTag(this),
                    "Unable to check file last modified",
                    e
                )
                return 0L
            }
        }
    }
}
