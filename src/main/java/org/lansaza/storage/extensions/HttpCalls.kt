/*
 * Bridges an OkHttp Call into a coroutine. await enqueues the call and suspends until its callback
 * delivers a Response or an IOException. Cancelling the awaiting coroutine cancels the call.
 */
package org.lansaza.storage.extensions

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

suspend fun Call.await(recordStack: Boolean = false): Response =
    suspendCancellableCoroutine { continuation ->
        // Keeps the caller's stack (minus this frame) so failures point at the awaiting code
        val stackRecorderError = if (recordStack) {
            // The exception is built before enqueue, on the awaiting thread, so its trace shows
            // the suspending caller rather than the OkHttp callback thread.
            IOException().apply { stackTrace = stackTrace.copyOfRange(1, stackTrace.size) }
        } else null
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (continuation.isCancelled) return
                // initCause attaches the real network error, so both the caller's trace and the
                // underlying failure are reported.
                stackRecorderError?.initCause(e)
                continuation.resumeWithException(stackRecorderError ?: e)
            }

            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }
        })
        // Ties coroutine cancellation to Call.cancel, which makes OkHttp abort the request.
        continuation.invokeOnCancellation {
            try {
                cancel()
            } catch (ex: Throwable) {
                // Ignore cancel exception
            }
        }
    }
