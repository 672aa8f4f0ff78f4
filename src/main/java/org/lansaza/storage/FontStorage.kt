/*
 * Keeps one shared, size-limited disk cache of files fetched through CacheEntry, stored under the
 * app cache directory. fetchFile checks the cache first, then downloads the source stream into a
 * temp file and moves that file into a cache entry. Each entry also records the source URI and the
 * time it was written. getFile wraps fetchFile for callers that need a file, turning a null result
 * into FileNotFoundException. Instances come only from getInstance, and the cache itself opens
 * lazily on first lookup or write.
 */
package org.lansaza.storage

import android.content.Context
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag

class FontStorage private constructor(directory: File, maxSize: Long) {

    /**
     * Opening reads the cache journal and can throw IOException; because that happens on first use
     * inside fetchFile's try block, the error comes back as a failed Result.
     */
    private val diskCache by lazy {
        DiskLruCache.open(directory, VALUE_COUNT, CACHE_ENTRY_COUNT, maxSize)
    }

    private fun getDiskLruCache(): DiskLruCache {
        return diskCache
    }


    @Suppress("UNUSED")
    suspend fun load(context: Context, request: StorageKey) {
        request.builder.prefetch(context)
    }

    suspend fun fetchFile(context: Context, request: StorageKey): Result<File?> = withContext(Dispatchers.IO) {
        try {
            val builder = request.builder
            // attempt getting cache from cache
            val cachedFile = if (request.skipCache) null else resolveFile(builder)
            if (cachedFile != null) {
                // cache is available
                return@withContext Result.success(cachedFile)
            }

            // A cache miss with skipFetch succeeds with null, which getFile reports as
            // FileNotFoundException.
            if (request.skipFetch) {
                return@withContext Result.success(null)
            }

            builder.openStream(context).getOrNull()?.use { inputStream: InputStream ->
                AppLog.d(logTag(), "Downloading ${request.sourceUri}")
                // createTempFile adds a unique part to the name, so two downloads of the same key
                // write to separate files.
                val tmpFile = File.createTempFile("datasource-${builder.cacheKey}", ".tmp", context.cacheDir)
                FileOutputStream(tmpFile).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
                // cache is downloaded
                if (request.skipCache) {
                    // The temp file is returned as is and is not deleted here, so the caller owns
                    // it.
                    return@withContext Result.success(tmpFile)
                } else {
                    return@withContext write(builder, tmpFile)
                }
            } ?: throw IOException("Unable to read ${request.sourceUri}")
        } catch (e: Exception) {
            return@withContext Result.failure(e)
        }
    }

    suspend fun getFile(context: Context, request: StorageKey): Result<File> {
        val result = fetchFile(context, request)
        val file: File? = result.getOrNull()
        return if (result.isSuccess && file != null) {
            // cache is available
            Result.success(file)
        } else {
            Result.failure(
                result.exceptionOrNull() ?: FileNotFoundException("Not found: ${request.sourceUri}")
            )
        }
    }

    private fun resolveFile(entry: CacheEntry): File? {
        val diskCacheEntry = getDiskLruCache().get(entry.cacheKey)
        // A missing key gives null, which fetchFile treats as a cache miss.
        return diskCacheEntry?.getFile(DATA_INDEX)
    }

    private fun write(entry: CacheEntry, inFile: File): Result<File?> {
        var editor: DiskLruCache.Editor? = null
        return try {
            // edit returns null while another edit on the same key is still open.
            editor = getDiskLruCache().edit(entry.cacheKey) ?: throw IOException("Unable to edit cache")
            val outputFile = editor.getFile(DATA_INDEX)!!
            inFile.copyTo(outputFile)
            inFile.delete()
            editor.set(URI_INDEX, entry.uri.toString())
            editor.set(TIMESTAMP_INDEX, System.currentTimeMillis().toString())
            editor.commit()
            // The entry is read back after commit, so the caller gets the committed file rather
            // than the editor's working file.
            Result.success(resolveFile(entry))
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag(), "Unable to store cache", e)
            Result.failure(e)
        } finally {
            // After a successful commit this does nothing; on failure it drops the half-written
            // entry so the key is not left locked.
            editor?.abortUnlessCommitted()
        }
    }

    companion object {
        private const val URI_INDEX = 0
        private const val DATA_INDEX = 1
        private const val TIMESTAMP_INDEX = 2
        private const val VALUE_COUNT = 2
        private const val CACHE_ENTRY_COUNT = 3

        private var instance: FontStorage? = null

        /**
         * Synchronization makes concurrent first calls share one instance, and the first caller's
         * context sets the directory.
         */
        @JvmStatic
        @Synchronized
        @Throws(IOException::class)
        fun getInstance(context: Context): FontStorage {
            var storage = instance
            if (storage == null) {
                // 100MB storage
                storage = FontStorage(File(context.cacheDir, "storage"), 100L * 1024 * 1024)
                instance = storage
            }
            return storage
        }
    }


}
