/*
 * Fetches a data source's bytes into a shared disk LRU cache and returns the cached file. fetch
 * runs on the IO dispatcher and returns a cache hit unless skipCache is set. On a miss it returns
 * null for cacheOnly requests. Otherwise it copies the stream into a temp file, which it returns
 * directly when skipCache is set or moves into the cache through storeFile. fetchOrFail turns a
 * null result into a failure, and getInstance supplies the one client whose lazily opened cache
 * every call uses.
 */
package org.lansaza.storage

import android.content.Context
import com.bumptech.glide.disklrucache.DiskLruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Entry point to the storage lib
 */
public class DataSourceClient private constructor(
    directory: File,
    maxSize: Long,
) {
    /**
     * Opened on first use inside fetch's try block, so an open failure becomes a Result.failure
     * rather than escaping getInstance.
     */
    private val lruCache by lazy {
        DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize)
    }

    /**
     * Fetches data described by the [request]
     */
    public suspend fun fetch(
        context: Context,
        request: DataSourceRequest,
    ): Result<File?> =
        withContext(Dispatchers.IO) {
            val source = request.dataSource
            try {
                // skipCache ignores any existing entry, so the source is always read again.
                val cachedFile = if (request.skipCache) null else source.lookupFile()
                if (cachedFile != null) {
                    return@withContext Result.success(cachedFile)
                }
                // A cacheOnly miss is a success holding null, not a failure.
                if (request.cacheOnly) {
                    return@withContext Result.success(null)
                }
                // An openInputStream failure becomes null here and is replaced by the IOException
                // below, so its original cause is not returned.
                val result = source
                    .openInputStream(context)
                    .getOrNull()
                    ?.use { inputStream ->
                        Logger.debugFormatted(this.logTag(), "Caching %s", request.uri)
                        // The temp file lives in cacheDir outside the LRU directory, so the
                        // cache's size limit does not cover it.
                        val tempFile = File.createTempFile("datasource-${source.id}", ".tmp", context.cacheDir)
                        tempFile.outputStream().use { inputStream.copyTo(it) }
                        // Uncached requests get the temporary file directly
                        if (request.skipCache) Result.success(tempFile) else source.storeFile(tempFile)
                    }
                // A storeFile failure is already a Result and is returned as is, without being
                // thrown.
                result ?: throw IOException("Unable to read ${request.uri}")
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Fetches data described by the [request] and returns the cached [File].
     * This version fails if the data could not be fetched.
     */
    public suspend fun fetchOrFail(
        context: Context,
        request: DataSourceRequest,
    ): Result<File> {
        val result = fetch(context, request)
        return when {
            // Only a non-null success passes; a null success, such as a cacheOnly miss, becomes
            // FileNotFoundException.
            result.isSuccess && result.getOrNull() != null -> {
                Result.success(result.getOrNull()!!)
            }

            else -> {
                Result.failure(result.exceptionOrNull() ?: FileNotFoundException("Not found: ${request.uri}"))
            }
        }
    }

    /**
     * Stops a download of the data described by [request] that is in flight
     */
    public suspend fun cancel(
        context: Context,
        request: DataSourceRequest,
    ): Unit = request.dataSource.cancel(context)

    /**
     * Moves [inFile] into the cache and returns the cached file
     */
    private fun DataSource.storeFile(inFile: File): Result<File?> {
        var editor: DiskLruCache.Editor? = null
        return try {
            // A null editor means the entry for this id cannot be edited right now, which is
            // reported as an IOException.
            editor = lruCache.edit(id) ?: throw IOException("Unable to edit cache")
            val outFile = editor.getFile(DATA_INDEX)
            // With overwrite false, an existing target file throws. The temp file is deleted only
            // after a successful copy, so it is left behind on failure.
            inFile.copyTo(outFile, overwrite = false)
            inFile.delete()
            editor.set(METADATA_INDEX, uri.toString())
            editor.set(TIMESTAMP_INDEX, System.currentTimeMillis().toString())
            editor.commit()
            // The file is looked up again after commit so the caller gets the committed cache
            // entry, which may still be null.
            Result.success(lookupFile())
        } catch (e: Exception) {
            Logger.errorWithCause(this@DataSourceClient.logTag(), "Unable to store cache", e)
            Result.failure(e)
        } finally {
            // This aborts the partial entry when any step before commit throws, and does nothing
            // once commit has succeeded.
            editor?.abortUnlessCommitted()
        }
    }

    @Throws(IOException::class)
    private fun DataSource.lookupFile(): File? = lruCache.get(id)?.getFile(DATA_INDEX)

    public companion object {
        private var instance: DataSourceClient? = null

        private const val METADATA_INDEX = 0
        private const val DATA_INDEX = 1
        private const val TIMESTAMP_INDEX = 2

        // DiskLruCache discards existing entries when the version passed to open changes.
        private const val APP_VERSION = 2
        // This must stay equal to the number of index constants above, because each entry holds
        // values 0, 1 and 2.
        private const val VALUE_COUNT = 3

        /**
         * Returns the shared DataSourceClient instance.
         * If the instance is not created yet, it creates it.
         */
        @JvmStatic
        @Synchronized
        @Throws(IOException::class)
        public fun getInstance(context: Context): DataSourceClient {
            var client = instance
            if (client == null) {
                // The limit is 100 × 1024 × 1024 = 104,857,600 bytes. Only the first caller's
                // context decides the directory.
                client = DataSourceClient(File(context.cacheDir, "storage"), 100L * 1024 * 1024)
                instance = client
            }
            return client
        }
    }
}
