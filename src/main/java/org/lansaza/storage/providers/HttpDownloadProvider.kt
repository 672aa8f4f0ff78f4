/*
 * Fetches http and https URIs with OkHttp and keeps each running call in activeDownloads, keyed by
 * the URL string, so that cancelDownload can find and cancel it. The mutex guards the writes to
 * that map. openStream registers a call before awaiting it and removes it once the await ends.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Call
import okhttp3.Request
import org.lansaza.http.HttpClients
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.extensions.await

class HttpDownloadProvider : BaseStreamProvider() {

    private val mutex = Mutex()

    private val activeDownloads = ConcurrentHashMap<String, Call>()

    override suspend fun openStream(context: Context, uri: Uri): Result<InputStream> {
        val url = uri.toString()
        // A second request for the same URL runs a copy of the queued call, since a call executes only once.
        val existing = activeDownloads[url]
        val call =
            if (existing != null) {
                existing.clone()
            } else {
                val c = HttpClients.newBuilder(context).newCall(
                    Request.Builder()
                        .url(url)
                        .build()
                )
                Log.d(logTag, "Queuing download for $uri")
                mutex.withLock {
                    activeDownloads[url] = c
                }
                c
            }

        // A call runs only once, so it leaves activeDownloads when it ends, failed or not.
        val response = try {
            call.await()
        } finally {
            mutex.withLock {
                // The two-argument remove drops the entry only while it still maps to this call,
                // so a clone never removes the original it was copied from.
                activeDownloads.remove(url, call)
            }
        }
        // A status outside 200–299, such as 404, becomes a failure carrying that code.
        if (!response.isSuccessful) {
            return Result.failure(IOException("Download failed '$uri' => ${response.code}"))
        }

        return response.body?.byteStream()
            ?.let { Result.success(it) }
            ?: Result.failure(IOException("Fetch failed for '$uri'"))

    }

    override suspend fun cancelDownload(context: Context, uri: Uri) = withContext(Dispatchers.IO) {
        // The entry is removed before the cancel, so a later openStream for the same URL starts a
        // fresh call rather than cloning the cancelled one.
        val call = mutex.withLock {
            activeDownloads.remove(uri.toString())
        }
        if (call != null) {
            try {
                Log.d(logTag, "Disposing download for $uri")
                call.cancel()
            } catch (e: Exception) {
                // Failures while cancelling are ignored
            }
        }
    }

    override fun supports(uri: Uri): Boolean {
        val scheme = uri.scheme
        // This is a case-insensitive prefix match, so "http", "https" and "HTTPS" all match.
        return scheme?.startsWith("http", true) == true
    }
}
