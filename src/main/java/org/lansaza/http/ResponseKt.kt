package org.lansaza.http

import java.io.IOException
import org.lansaza.http.Response
import org.lansaza.lib.AppLog

fun Response.readBodyString(logUrl: String? = null, requireSuccess: Boolean = true): String? {
    return try {
        // The response is closed whether the body is read, missing or throws.
        use {
            body?.use {
                // A non-success status throws, so it lands in the IOException branch, is logged
                // and returns null.
                if (requireSuccess && !isSuccessful) {
                    throw IOException("Unexpected code $this")
                }
                it.string()
            }
        }
    } catch (e: IOException) {
        AppLog.warn("HTTPCall", e.message + "($logUrl)")
        null
    } catch(e :NullPointerException) {
        null
    }
}

/** The response type of this package's calls: OkHttp's own. */
typealias Response = okhttp3.Response

/**
 * Reads and closes the body whatever the status, so an error's body can be shown; returns null
 * when there is no body or it cannot be read.
 */
fun Response.bodyString(): String? = readBodyString(requireSuccess = false)
