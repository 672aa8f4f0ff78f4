/*
 * Opens an input stream for a URI by asking a fixed, ordered list of stream providers which of
 * them supports it, and uses the first match in list order. List order therefore decides the
 * winner whenever several providers accept the same URI. The cache key is derived only from the
 * URI string, so equal URIs always share one key. Unsupported URIs and thrown exceptions both come
 * back as failed Results instead of propagating.
 */
package org.lansaza.storage

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.lansaza.storage.providers.ArchiveProvider
import org.lansaza.storage.providers.AssetProvider
import org.lansaza.storage.providers.BaseStreamProvider
import org.lansaza.storage.providers.ContentProvider2
import org.lansaza.storage.providers.ExtUriProvider
import org.lansaza.storage.providers.FileProvider2
import org.lansaza.storage.providers.HttpDownloadProvider
import org.lansaza.storage.providers.SpaceUriProvider

class CacheEntry(val uri: Uri) {
    val cacheKey: String by lazy {
        // A name-based UUID is deterministic, so the same URI string always gives the same
        // 36-character key for disk-cache lookups.
        uri.toString().toByteArray().let { UUID.nameUUIDFromBytes(it).toString() }
    }


    suspend fun prefetch(context: Context) {
        providers.filter { it.supports(uri) }.firstNotNullOfOrNull {
            it.cancelDownload(context, uri)
        }
    }

    suspend fun openStream(context: Context): Result<InputStream> = withContext(Dispatchers.IO) {
        try {
            providers.filter { it.supports(uri) }.firstNotNullOfOrNull {
                // This returns at the first supporting provider, so later providers are never
                // tried, even when this one returns a failed Result.
                return@withContext it.openStream(context, uri)
            }
            return@withContext Result.failure(IOException("Unsupported source: $uri"))
        } catch (e: Exception) {
            return@withContext Result.failure(e)
        }
    }

    companion object {
        /**
         * The list is shared by every entry and built once on first use.
         */
        private val providers: List<BaseStreamProvider> by lazy {
            listOf(
                FileProvider2(),
                AssetProvider(),
                SpaceUriProvider(),
                ExtUriProvider(),
                ContentProvider2(),
                ArchiveProvider(),
                HttpDownloadProvider(),
            )
        }
    }
}
