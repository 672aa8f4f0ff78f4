/*
 * Keeps one disk-backed LRU store with one file per entry, addressed by keys that are hashed with
 * toCacheKey before every lookup or write. Writers copy a content URI or a raw stream into the
 * entry's file through a DiskLruCache editor, commit it, and return the committed file. Readers
 * fetch that file or its modification time. The store is opened once in the constructor and shared
 * through the getInstance singleton, so close ends it for every caller.
 */
package org.lansaza.lib.caching

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.extensions.toCacheKey

class GenericCache private constructor(directory: File, maxSize: Long) : Closeable {

    /**
     * The store is opened eagerly on construction; DiskLruCache discards existing entries on open
     * when APP_VERSION or VALUE_COUNT no longer matches its journal.
     */
    @Transient
    private val diskCache: DiskLruCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize)

    fun getFile(key: String): File? {
        val hashedKey = key.toCacheKey()
        return try {
            // A miss and a read error both give null, so callers cannot tell an absent entry from
            // a failed read.
            diskCache.get(hashedKey)?.getFile(DEFAULT_INDEX)
        } catch (e: IOException) {
            null
        }
    }

    override fun close() {
        diskCache.close()
    }

    @Throws(IOException::class)
    fun getLastModified(key: String): Long {
        val hashedKey = key.toCacheKey()
        // The result is 0 for a missing entry and also for an entry whose file is gone, since
        // File.lastModified reports 0 for a file that does not exist.
        diskCache.get(hashedKey)?.let { e ->
            return e.getFile(DEFAULT_INDEX)
                ?.lastModified() ?: 0
        }
        return 0
    }

    fun cacheDocument(context: Context, key: String, document: DocumentFile): File? {
        val hashedKey = key.toCacheKey()
        var editor: DiskLruCache.Editor? = null
        return try {
            // edit returns null while another editor holds this key, so a concurrent write to the
            // same key makes this call return null instead of waiting.
            editor = diskCache.edit(hashedKey) ?: return null
            val imageFile = editor.getFile(DEFAULT_INDEX)
            val inputStream = context.contentResolver.openInputStream(document.uri)
            inputStream?.use { input ->
                imageFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }
            editor.commit()
            // The file is fetched again through get after commit, so the returned File is the
            // committed copy rather than the editor's working file.
            diskCache.get(hashedKey)?.getFile(DEFAULT_INDEX)
        } catch (e: IOException) {
            AppLog.warnWithCause(LogTags.logTag(this), "Cache set failed for $key / $hashedKey", e)
            try {
                // Aborting releases the key for later edits; failures while aborting are swallowed
                // so the call still ends with null.
                editor?.abort()
            } catch (ignored: Exception) {
            }
            null
        }
    }

    /**
     * Copies the stream into the entry of the key, closing it; returns the cached file, or null
     * when the entry is being written by another call or the copy fails.
     */
    fun cacheStream(key: String, input: InputStream): File? {
        val hashedKey = key.toCacheKey()
        var editor: DiskLruCache.Editor? = null
        return try {
            editor = diskCache.edit(hashedKey) ?: return null
            input.use { stream ->
                editor.getFile(DEFAULT_INDEX).outputStream().use { output -> stream.copyTo(output) }
            }
            editor.commit()
            diskCache.get(hashedKey).getFile(DEFAULT_INDEX)
        } catch (e: IOException) {
            AppLog.warnWithCause(LogTags.logTag(this), "Cache set failed for $key / $hashedKey", e)
            try {
                editor?.abort()
            } catch (ignored: Exception) {
            }
            null
        }
    }

    companion object {
        private const val MAX_SIZE = 100L * 1024L * 1024L // 100 MB
        private const val DEFAULT_INDEX = 0
        private const val APP_VERSION = 2
        private const val VALUE_COUNT = 1

        private var instance: GenericCache? = null

        @JvmStatic
        fun getInstance(context: Context): GenericCache {
            // The lock object comes from LogTags.logTag, so only one instance is created when both
            // calls yield the same object.
            synchronized(LogTags.logTag(this)) {
                if (instance == null) {
                    instance = GenericCache(
                        AppContext.getGenericCache(context),
                        MAX_SIZE
                    )
                }
            }
            return instance!!
        }

    }
}
