package org.lansaza.storage

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.storage.providers.AssetProvider
import org.lansaza.storage.providers.ContentUriProvider
import org.lansaza.storage.providers.DataSourceHttpProvider
import org.lansaza.storage.providers.ExternalStorageProvider
import org.lansaza.storage.providers.FileSystemProvider
import org.lansaza.storage.providers.MediaStoreProvider
import org.lansaza.storage.providers.ResourceProvider
import org.lansaza.storage.providers.StorageProvider
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * A class that represents a source of data identified by a URI.
 *
 * It does not perform any blocking operations in its constructor.
 * Data can be opened asynchronously via the [openInputStream] function.
 *
 * @param uri The URI of the source.
 */
class DataSource(
    val uri: Uri,
) {

    /**
     * Name-based UUID of the URI's UTF-8 text, so equal URI strings always give the same id. It is
     * computed on first access only.
     */
    val id: String by lazy {
        val byte = uri.toString().toByteArray(Charsets.UTF_8)
        UUID.nameUUIDFromBytes(byte).toString()
    }

    /**
     * Stops a download of the source's URI in flight, through the first provider that can handle it.
     * @param context The application context.
     */
    suspend fun cancel(context: Context) {
        // With no matching provider this returns quietly instead of failing.
        val source = storageSources.find { handle -> handle.canHandle(uri) } ?: return
        source.cancel(context, uri)
    }

    /**
     * Asynchronously opens an InputStream for the data source's URI.
     * The caller is responsible for closing the stream.
     *
     * @param context The application context.
     * @return A [Result] holding an [InputStream] for the source URI, or a failure
     * (an [IOException] if no provider supports the URI).
     */
    suspend fun openInputStream(context: Context): Result<InputStream> = withContext(Dispatchers.IO) {
        // Every exception, including the unsupported-source IOException, comes back as a failed
        // Result rather than being thrown.
        try {
            val source = storageSources
                .find { handle -> handle.canHandle(uri) }
                ?: throw IOException("Unsupported source: $uri")

            source.openInputStream(context, uri)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    companion object {
        /**
         * Built once on first use and shared by all instances. Order matters: lookups take the
         * first provider whose canHandle accepts the URI.
         */
        private val storageSources: List<StorageProvider> by lazy {
            listOf(
                ContentUriProvider(),
                AssetProvider(),
                FileSystemProvider(),
                MediaStoreProvider(),
                ResourceProvider(),
                ExternalStorageProvider(),
                DataSourceHttpProvider()
            )
        }
    }
}
