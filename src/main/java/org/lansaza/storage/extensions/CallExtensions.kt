/*
 * Suspends on an OkHttp call: it enqueues the call, resumes with the response or throws its
 * failure, and cancels the call if the coroutine is cancelled.
 */
package org.lansaza.storage.extensions

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

suspend fun Call.await(recordStack: Boolean = false): Response {
    val callerStack = if (recordStack) {
        IOException().apply {
            // Drops the first frame so the recorded trace starts at the caller of await.
            stackTrace = stackTrace.copyOfRange(1, stackTrace.size)
        }
    } else null

    return suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (continuation.isCancelled) return
                // With recordStack, the thrown exception shows where await was called and carries
                // the network failure as its cause.
                callerStack?.initCause(e)
                continuation.resumeWithException(callerStack ?: e)
            }

            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }
        })

        continuation.invokeOnCancellation {
            try {
                cancel()
            } catch (ex: Throwable) {
            }
        }
    }
}
