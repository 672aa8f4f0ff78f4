/*
 * Keeps a process-wide, size-bounded disk cache of KFile contents: fetchFile copies a source
 * stream into a DiskLruCache slot and records five metadata strings beside it, and preload unpacks
 * a zip stream into one slot per entry, then walks down into children. Reads go through
 * getCachedFile, which serves the stored copy or refetches, and through lookupEntry, which wraps a
 * slot's metadata in an Entry memoised in entryCache until the stored file's modification time
 * changes. Failed fetches are tracked per cache key in retryStates, so later fetches return null
 * until an exponentially growing wait has passed. getInstance must create the singleton before any
 * instance method is used.
 */
package org.lansaza.lib.caching

import android.content.Context
import android.net.Uri
import android.util.LruCache
import com.bumptech.glide.disklrucache.DiskLruCache
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import org.apache.commons.lang3.StringUtils
import org.lansaza.config.variants.ConfigVariants
import org.lansaza.lib.StreamData
import org.lansaza.lib.KEnv
import org.lansaza.lib.KFile
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.PackageHelper
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.math.pow

/**
 * A disk cache for KFile items
 */
class KFileDiskCache private constructor(directory: File, maxSize: Long) : Closeable {

    /**
     * Each slot holds VALUE_COUNT values, addressed by the INDEX_ constants: the cached bytes as a
     * file at INDEX_FILE, then URI, source URI, source package, size and timestamp as strings.
     */
    private val diskCache: DiskLruCache

    init {
        // DiskLruCache discards existing entries on open when APP_VERSION differs from the version
        // in its journal, so raising APP_VERSION empties the cache.
        this.diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize)
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000
        /**
         * 100 MiB; the Long conversion keeps 100 * 1024 * 1024 within Long arithmetic.
         */
        private const val MAX_CACHE_BYTES = 100 * 1024 * 1024.toLong()

        // Cache index position constants
        private const val INDEX_FILE = 0
        /**
         * Indexes 1 to 5 are string values written through Editor.set and read back in Entry.
         */
        private const val INDEX_FILE_URI = 1
        private const val INDEX_SOURCE_URI = 2
        private const val INDEX_SOURCE_PKG = 3
        private const val INDEX_SIZE = 4
        private const val INDEX_TIMESTAMP = 5

        // Cache configuration
        private const val APP_VERSION = 2
        /**
         * Must equal the number of INDEX_ constants (0 to 5), or edits and reads address missing
         * slots.
         */
        private const val VALUE_COUNT = 6

        /**
         * Created once by getInstance and never replaced; close leaves it pointing at a closed
         * cache.
         */
        private var instance: KFileDiskCache? = null
        // Track retry state for failed fetches
        private val retryStates = ConcurrentHashMap<String, RetryState>()
        // Cache KFile objects with their metadata
        private val entryCache = LruCache<String, Entry>(200)

        @JvmStatic
        fun getInstance(context: Context): KFileDiskCache {
            // The check and the assignment share one lock, so concurrent first calls open the
            // directory only once.
            synchronized(logTag()) {
                if (instance == null) {
                    instance = KFileDiskCache(KEnv.getKFileCache(context), MAX_CACHE_BYTES)
                }
            }
            return instance!!
        }

        @JvmStatic
        fun clearCache() {
            // Only the backoff records are dropped; files on disk and the memoised entries in
            // entryCache stay.
            retryStates.clear()
        }

        /**
         * Returns 0 when the slot is null, its file has no timestamp, or reading throws;
         * lookupEntry treats 0 as "no entry".
         */
        private fun lastModifiedOf(entry: DiskLruCache.Value?): Long {
            var lastModified: Long = 0
            try {
                val f = entry?.getFile(INDEX_FILE)
                lastModified = f?.lastModified() ?: 0
            } catch (e: Exception) {
                Logger.errorWithCause(logTag(), "Unable to check file last modified", e)
            }
            return lastModified
        }
    }

    /**
     * Manages retry attempts using exponential backoff
     */
    private class RetryState {
        /**
         * A new RetryState already counts as one failure, so the first retry wait is 2^1 * 1000 =
         * 2000 ms.
         */
        private var lastFailure: Long = System.currentTimeMillis()
        private var failureCount: Int = 1

        fun recordFailure() {
            lastFailure = System.currentTimeMillis()
            failureCount++
        }

        fun getRetryTime(): Long {
            // Exponential backoff: 2^failures * MILLIS_PER_SECOND
            return lastFailure + (2.0.pow(failureCount.toDouble()).toInt() * MILLIS_PER_SECOND)
        }

        /**
         * The same power of two as getRetryTime, in seconds: after three failures, 2^3 * 1000 /
         * 1000 = 8.
         */
        fun getRetrySeconds(): Int {
            return 2.0.pow(failureCount.toDouble()).toInt() * MILLIS_PER_SECOND / 1000
        }

        /**
         * Strictly after the retry time; on the exact millisecond the backoff still applies.
         */
        fun isExpired(): Boolean {
            return System.currentTimeMillis() > getRetryTime()
        }
    }

    /**
     * Cache entry containing metadata about a cached KFile
     */
    private class Entry(entry: DiskLruCache.Value, val lastModified: Long) {
        /**
         * Built from a snapshot read of the slot's metadata; changes on disk are seen only after
         * lookupEntry builds a new Entry.
         */
        private val path: String = entry.getString(INDEX_FILE_URI)
        /**
         * A blank stored source URI becomes null, which routes isStale to the package branch.
         */
        private val sourceUri: Uri? = entry.getString(INDEX_SOURCE_URI)?.takeIf { it.isNotBlank() }?.let { Uri.parse(it) }
        private val sourcePkg: String = entry.getString(INDEX_SOURCE_PKG)
        /**
         * A missing size string reads as 0, which disables the package check in isStale.
         */
        private val size: Long = entry.getString(INDEX_SIZE)?.toLong() ?: 0L
        /**
         * Once set, stays true: a stale Entry reports stale without rechecking until lookupEntry
         * replaces it.
         */
        private var expired: Boolean = false

        private val file: KFile by lazy {
            KFile.Builder(path).build()
        }

        fun isStale(context: Context): Boolean {
            if (expired) {
                return true
            }

            var invalid = false

            if (sourceUri != null) {
                // Stale when the recorded size is below the current size of the file at path, e.g.
                // recorded 1000 and now 1200.
                invalid = size < file.getSize(context)
            } else if (!StringUtils.isBlank(sourcePkg) && size != 0L) {
                // Compares the recorded size against the package version number; a version of 0
                // never marks the entry stale.
                val remoteSize = PackageHelper.getPackageVersion(context, sourcePkg)
                invalid = remoteSize != 0 && size < remoteSize
            }

            if (invalid) {
                expired = true
            }

            return invalid
        }
    }

    /**
     * Preloads a KFile and all its children into the cache
     */
    fun preload(context: Context, kFile: KFile) {
        // Keeps only authority and archive, so paths inside kFile do not affect which stream is
        // opened or the lookup below.
        val cleanFile = KFile.Builder()
            .setAuthority(kFile.authority)
            .setArchive(kFile.archive)
            .build()

        // Collects default-variant zip entries; stays empty when the cached entry is valid, so the
        // recursion at the end does nothing then.
        val children = mutableListOf<KFile>()

        // Check if already cached and valid
        val entry = lookupEntry(KFile.Builder(cleanFile)
            .appendPath(ConfigVariants.fromFileNameOrDefault(cleanFile.uriString).pathSegment())
            .build())

        // Existing, non-stale content is left as is; only a missing or stale marker entry triggers
        // unpacking the whole archive.
        if (entry == null || entry.isStale(context)) {
            Logger.infoFormatted(logTag(), "Preload: %s [%s]", kFile,
                if (entry == null) "new" else "expired")

            var remoteStream: StreamData? = null
            var nestedStream: ZipInputStream? = null
            var zipEntry: ZipEntry? = null
            var ae: IOException? = null
            var editor: DiskLruCache.Editor? = null

            try {
                // A failure here skips the loop and only logs; no retry state is recorded for
                // preloads.
                remoteStream = cleanFile.openStream(context)
                nestedStream = ZipInputStream(remoteStream.stream)
            } catch (e: IOException) {
                ae = e
            }

            if (remoteStream != null && nestedStream != null) {
                // The first IOException ends the loop, so later zip entries are not cached in this
                // call.
                while (ae == null) {
                    try {
                        zipEntry = nestedStream.getNextEntry()
                        if (zipEntry == null) {
                            break
                        }

                        val childKFile = KFile.Builder(cleanFile)
                            .appendPath(zipEntry.name)
                            .build()

                        val activeChild = ConfigVariants.fromFileNameOrDefault(childKFile.uriString)
                        // Only entries resolving to the default variant are queued for recursive
                        // preloading; others are cached but not descended into.
                        if (activeChild == ConfigVariants.defaultVariant()) {
                            children.add(childKFile)
                        }

                        val entryKey = childKFile.cacheKey
                        Logger.debugFormatted(logTag(), "Preload: %s", entryKey)

                        // DiskLruCache returns null while another edit of the same key is open;
                        // that zip entry is then skipped and getNextEntry moves past its data.
                        editor = diskCache.edit(entryKey)
                        if (editor != null) {
                            // Copies from the zip stream only up to the end of the current entry,
                            // leaving it positioned for the next getNextEntry.
                            FileUtils.openOutputStream(editor.getFile(INDEX_FILE)).use { outputStream ->
                                IOUtils.copy(nestedStream, outputStream)
                            }
                            editor.set(INDEX_FILE_URI, kFile.uriString)
                            editor.set(INDEX_SOURCE_URI, remoteStream.uriString)
                            editor.set(INDEX_SOURCE_PKG, remoteStream.displayName)
                            editor.set(INDEX_SIZE, remoteStream.length.toString())
                            editor.set(INDEX_TIMESTAMP, System.currentTimeMillis().toString())
                            editor.commit()
                        }

                        // Drops the memoised Entry so the next lookupEntry reads the newly
                        // committed metadata.
                        entryCache.remove(entryKey)
                    } catch (ie: IOException) {
                        ae = ie
                    }
                }
            }

            if (ae != null) {
                Logger.errorWithCause(logTag(), "Unable to read data from preset: $cleanFile", ae)
            }

            try {
                // Only the last editor is held here; it is aborted if the loop stopped before its
                // commit.
                editor?.abortUnlessCommitted()
                nestedStream?.close()
            } catch (ignored: Exception) {
            }
        }

        // Recursively preload children
        for (child in children) {
            // Each child opens its own stream through its authority and archive, so nesting
            // continues as deep as the archives go.
            preload(context, child)
        }
    }

    /**
     * Check if a KFile may be fetched, i.e. it has no pending retry backoff
     */
    fun isBackingOff(kFile: KFile): Boolean {
        val entryKey = kFile.cacheKey
        // True when no failure is recorded for the key or its wait has passed, the same condition
        // under which fetchFile proceeds.
        return !retryStates.containsKey(entryKey) ||
               retryStates[entryKey]?.isExpired() == true
    }

    /**
     * Fetch a file from the source and cache it
     */
    fun fetchFile(context: Context, kFile: KFile): File? {
        val entryKey = kFile.cacheKey

        // Check if we're in backoff period for this file
        if (retryStates.containsKey(entryKey) &&
            retryStates[entryKey]?.isExpired() == false) {
            // Returns null without touching the disk cache or the retry state during the wait.
            return null
        }

        var ioException: IOException? = null
        var editor: DiskLruCache.Editor? = null
        var inputStream: InputStream? = null

        try {
            Logger.debugFormatted(logTag(), "Reloading: %s", entryKey)

            // When this returns null (an edit of the key is already open), the method returns null
            // and records no failure.
            editor = diskCache.edit(entryKey)
            if (editor != null) {
                val file = editor.getFile(INDEX_FILE)
                val toCache = kFile.openStream(context)
                inputStream = toCache.stream

                // Writes the whole stream into the slot's file before any metadata is set, so an
                // exception leaves the edit uncommitted and aborted below.
                FileUtils.copyInputStreamToFile(inputStream, file)

                try {
                    inputStream?.close()
                } catch (ignored: Exception) {
                }

                editor.set(INDEX_FILE_URI, kFile.uriString)
                editor.set(INDEX_SOURCE_URI, toCache.uriString)
                editor.set(INDEX_SOURCE_PKG, toCache.displayName)
                editor.set(INDEX_SIZE, toCache.length.toString())
                editor.set(INDEX_TIMESTAMP, System.currentTimeMillis().toString())
                // After commit the key's retry record and memoised Entry are cleared, so the next
                // lookup reflects this fetch.
                editor.commit()

                // Clear retry state and cache entry on success
                retryStates.remove(entryKey)
                entryCache.remove(entryKey)

                // Reads the slot back through a fresh snapshot rather than the editor's file.
                return diskCache.get(entryKey).getFile(INDEX_FILE)
            }
        } catch (ae: IOException) {
            ioException = ae
        }

        // Handle failure with retry logic
        if (ioException != null) {
            // First failure starts at a count of 1 (2 s wait); each later one increments it, e.g.
            // the third failure waits 2^3 = 8 s.
            if (!retryStates.containsKey(entryKey)) {
                retryStates[entryKey] = RetryState()
            } else {
                retryStates[entryKey]?.recordFailure()
            }

            Logger.warn(logTag(), "Cache get failed for $entryKey: ${ioException.message}, retry: ${retryStates[entryKey]?.getRetrySeconds()} secs")
        }

        try {
            // Aborting after a commit on the success path is not reached, since that path returns
            // early.
            editor?.abort()
            inputStream?.close()
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * Get a cached file, optionally refreshing if stale
     */
    fun getCachedFile(context: Context, kFile: KFile, fetch: Boolean): File? {
        val entryKey = kFile.cacheKey
        return try {
            val entry = diskCache.get(entryKey)
            // Serves the cached file when not fetching, or when isCacheValid is false; fetches
            // when the entry is missing or isCacheValid reports true.
            if (entry != null && (!fetch || !isCacheValid(context, kFile))) {
                entry.getFile(INDEX_FILE)
            } else if (fetch) {
                fetchFile(context, kFile)
            } else {
                null
            }
        } catch (ae: IOException) {
            null
        }
    }

    /**
     * Get last modified time for a cached file
     */
    fun getLastModified(kFile: KFile): Long {
        val entryKey = kFile.cacheKey
        // Uses the memoised Entry without rechecking disk, so a file replaced outside this class
        // keeps its old time until lookupEntry runs again.
        val entry = entryCache.get(entryKey) ?: lookupEntry(kFile)
        return entry?.lastModified ?: 0
    }

    /**
     * Returns true when the cached entry of a KFile exists and is stale
     */
    fun isCacheValid(context: Context, kFile: KFile): Boolean {
        // True only when an entry exists and isStale reports it stale; a missing entry gives
        // false.
        return lookupEntry(kFile)?.isStale(context) == true
    }

    /**
     * Close the disk cache
     */
    @Throws(IOException::class)
    override fun close() {
        diskCache.close()
    }

    /**
     * Look up a cache entry by KFile
     */
    private fun lookupEntry(kFile: KFile): Entry? {
        val entryKey = kFile.cacheKey

        return try {
            val entry = diskCache.get(entryKey)
            val lastModified = lastModifiedOf(entry)

            // A zero time stands for a missing slot or file, so the memo for that key is dropped.
            if (lastModified != 0L) {
                val cachedEntry = entryCache.get(entryKey)
                // The memo is reused only while the stored file keeps the same modification time;
                // any rewrite produces a new Entry.
                if (cachedEntry == null || cachedEntry.lastModified != lastModified) {
                    val newEntry = Entry(entry, lastModified)
                    entryCache.put(entryKey, newEntry)
                    newEntry
                } else {
                    cachedEntry
                }
            } else {
                entryCache.remove(entryKey)
                null
            }
        } catch (ignored: IOException) {
            null
        }
    }
}
