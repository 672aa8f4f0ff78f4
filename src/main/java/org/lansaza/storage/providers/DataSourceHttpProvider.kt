/*
 * Opens http and https URIs as input streams by running OkHttp calls and suspending on them
 * through await. requestMap tracks calls in flight by URI string, so concurrent opens of one URI
 * can clone a live call and cancel can find and stop it. mutex guards the writes and removals. The
 * caller owns the returned stream and must close it to release the response.
 */
package org.lansaza.storage.providers

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request
import org.lansaza.http.HttpClients
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.logTag
import org.lansaza.storage.extensions.await

class DataSourceHttpProvider : DataSourceProvider() {

    private val requestMap = ConcurrentHashMap<String, Call>()
    private val mutex = Mutex()

    override suspend fun openInputStream(context: Context, uri: Uri): Result<InputStream> {
        val uriString = uri.toString()
        // A Call runs only once, so a caller that finds one in flight for the same URI awaits a
        // clone of it.
        val handle = requestMap[uri.toString()]?.clone() ?: run {
            val request = Request.Builder().url(uriString).build()
            val call = HttpClients.newBuilder(context).newCall(request)
            Logger.debug(logTag, "Queuing download for $uri")
            mutex.withLock {
                // A later put for the same URI replaces the earlier call in the map, but the
                // earlier call still finishes for its own caller.
                requestMap[uriString] = call
            }
            call
        }
        // A call runs only once, so it leaves the map when it ends, thrown failures included.
        val response = try {
            handle.await()
        } finally {
            mutex.withLock {
                // This two-argument remove drops the entry only while it still maps to this
                // handle. A clone or a replaced call that finishes therefore never evicts another
                // caller's live call.
                requestMap.remove(uriString, handle)
            }
        }
        // A non-2xx status, such as 404, becomes a failure whose message carries that code.
        if (!response.isSuccessful) {
            return Result.failure(IOException("Download failed '$uri' => ${response.code}"))
        }
        val stream = response.body?.byteStream()
        return if (stream != null) {
            Result.success(stream)
        } else {
            Result.failure(IOException("Fetch failed for '$uri'"))
        }
    }

    override suspend fun cancel(context: Context, uri: Uri) {
        withContext(Dispatchers.IO) {
            val download = mutex.withLock {
                // Only the call stored under the URI is removed and cancelled; clones awaited by
                // other callers keep running.
                requestMap.remove(uri.toString())
            }
            download?.apply {
                try {
                    cancel()
                } catch (ex: Exception) {
                    // Cancellation errors are ignored
                }
            }
        }
    }

    override fun canHandle(uri: Uri): Boolean {
        val scheme = uri.scheme
        // Any scheme starting with "http" matches, so both http and https; a URI without a scheme
        // yields false.
        return scheme?.startsWith("http", ignoreCase = true) ?: false
    }
}
