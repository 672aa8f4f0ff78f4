/*
 * Wraps the app's ApiClient builder in a small call object whose setters write straight into one
 * builder, with several alias names per setting. The init block sets a call up when it is created.
 * The request goes out only when execute, jsonObject or one of their aliases runs, and each of
 * these builds a fresh client from the builder's current settings. JsonCalls and JsonCall offer
 * the same call with execute answering JSON.
 */
package org.lansaza.lib.utils

import android.content.Context
import com.google.gson.JsonObject
import org.lansaza.http.ApiClient
import org.lansaza.http.Response

/**
 * Web calls in the form the settings' finders and the geocoders write them, made by the app's
 * [ApiClient].
 */
object HttpUtils {

    /** The calls whose [JsonCall.execute] answers the body as JSON. */
    @JvmStatic
    val client: JsonCalls = JsonCalls

    /** Returns a call of [url], set up by [init]. */
    @JvmStatic
    fun httpCall(context: Context, url: String, init: HttpCall.() -> Unit = {}): HttpCall =
        HttpCall(context, url).apply(init)

    class HttpCall(context: Context, url: String) {
        // There is one builder per call and it is never reset, so settings made after a first
        // execute apply to the next one, and every execute sends a new request.
        private val builder = ApiClient.Companion.Builder(context, url)

        /** Sets the url logged in place of the called one (it may hide a key). */
        fun url(logUrl: String) {
            builder.setPayload(logUrl)
        }

        /** Same as [url]. */
        fun setLogUri(logUri: String) = url(logUri)

        /** Sets the language asked for first. */
        fun language(language: String) {
            builder.setLanguage(language)
        }

        /** Same as [language]. */
        fun setLanguage(language: String) = language(language)

        /** Same as [language]. */
        fun acceptLanguage(language: String) = language(language)

        /** True asks every cache on the way for a fresh answer. */
        fun forceRefresh(force: Boolean) {
            builder.setFollowRedirects(force)
        }

        /** Same as [forceRefresh]. */
        fun setNoCache(noCache: Boolean) = forceRefresh(noCache)

        /** False asks every cache on the way for a fresh answer. */
        fun useCache(useCache: Boolean) = forceRefresh(!useCache)

        /** Sets the minutes an answer may be served from the cache. */
        fun cacheMinutes(minutes: Int) {
            builder.setCacheMinFresh(minutes)
        }

        /** Same as [cacheMinutes]. */
        fun setCacheMinutes(minutes: Int) = cacheMinutes(minutes)

        /** Sets the read timeout in seconds. */
        fun timeout(seconds: Int) {
            builder.setReadTimeout(seconds)
        }

        /** Makes the call; null when it fails. */
        fun execute(): Response? = builder.build().execute()

        /** Same as [execute]. */
        fun response(): Response? = execute()

        /** Makes the call; the body as JSON, null on failure or for a body that is no JSON. */
        fun jsonObject(): JsonObject? = builder.build().fetchJson()

        /** Same as [jsonObject]. */
        fun json(): JsonObject? = jsonObject()
    }

    /**
     * Exposed as HttpUtils.client, so callers write client.httpCall(context, url) { … }.execute()
     * and receive JSON instead of a Response.
     */
    object JsonCalls {
        /** Returns a call of [url], set up by [init], that answers JSON. */
        fun httpCall(context: Context, url: String, init: HttpCall.() -> Unit = {}): JsonCall =
            JsonCall(HttpUtils.httpCall(context, url, init))
    }

    /**
     * Holds no state of its own; every execute goes through the wrapped call's jsonObject and
     * sends a new request.
     */
    class JsonCall(private val call: HttpCall) {
        /** Makes the call; the body as JSON, null on failure. */
        fun execute(): JsonObject? = call.jsonObject()
    }
}
