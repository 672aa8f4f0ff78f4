/*
 * Sends HTTP requests to one fixed url through OkHttp and reads the replies as text or JSON. A
 * Builder collects the url, headers, timeouts, language and cache settings, and build() hands it
 * to the private constructor, which copies them into fields. Each execute or newCall then makes a
 * new Request from those fields and a new OkHttpClient with a logging network interceptor, plus a
 * cache-rewriting one when set. fetchString and fetchJson sit on execute and give null on any
 * failure, logging the payload text in place of the url when one was given. The companion
 * factories differ in whether they preset the User-Agent and API headers before the caller's init
 * runs.
 */
package org.lansaza.http

import android.content.Context
import android.net.TrafficStats
import android.net.Uri
import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.lansaza.http.Response
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.versionCode
import org.lansaza.lib.extensions.versionName

class ApiClient private constructor(builder: Builder) {

    private val context: Context = builder.context
    private val logUrl: String?
    private val url: String
    private val userAgent: String?
    private val headers: HashMap<String, String>
    /**
     * Filled from the Builder's followRedirects flag; when true, buildRequest forces the network
     * and adds no-cache headers.
     */
    private val noCache: Boolean
    private val language: String
    /**
     * Timeouts are in seconds; 0 keeps whatever the base builder from HttpClients already set.
     */
    private val connectTimeout: Int
    private val verbose: Boolean
    private val readTimeout: Int
    /**
     * Minutes; a non-zero value in either field adds a CacheControlInterceptor.
     */
    private val cacheMinFresh: Int
    private val cacheMaxAge: Int

    init {
        // The url is encoded unless the encodeUrl flag is set
        this.url = if (builder.encodeUrl) builder.url else HttpClients.encodeUrl(builder.url, "UTF-8")
        // Text used in log lines: the payload when it is non-null and non-empty, otherwise the url
        // as it will be sent, so a payload of "" falls back to the url.
        this.logUrl = builder.payload?.takeIf { it.isNotEmpty() } ?: url
        this.noCache = builder.followRedirects
        this.language = builder.language
        this.connectTimeout = builder.connectTimeout
        this.verbose = builder.verbose
        this.readTimeout = builder.readTimeout
        this.cacheMinFresh = builder.cacheMinFresh
        this.cacheMaxAge = builder.cacheMaxAge
        // Built once here, so every request from this client carries the same User-Agent.
        this.userAgent = if (builder.withUserAgent) buildUserAgent(context) else null
        this.headers = builder.headers
    }

    /**
     * Returns an unstarted Call; the caller must execute or enqueue it and close the response it
     * gets.
     */
    fun newCall(requestBuilder: ((Request.Builder) -> Unit)? = null): Call {
        val request = buildRequest(requestBuilder)
        return buildOkHttpClient().newCall(request)
    }

    /**
     * An empty or failed body gives null; a body that is not a JSON object is logged with logUrl
     * and also gives null, with the lenient Gson tolerating small syntax slips.
     */
    fun fetchJson(): JsonObject? {
        val body = fetchString()
        if (!body.isNullOrEmpty()) {
            try {
                return gson.fromJson(body, JsonObject::class.java)
            } catch (e: Exception) {
                AppLog.warn(logTag(this), e.message + "($logUrl)")
            }
        }
        return null
    }

    /**
     * Only a thrown exception (connection, timeout, I/O) gives null; a non-success status still
     * returns the Response, which the caller must close.
     */
    fun execute(requestBuilder: ((Request.Builder) -> Unit)? = null): Response? {
        val request = buildRequest(requestBuilder)
        val client = buildOkHttpClient()

        // In debug and staging builds the thread's socket traffic is tagged with the thread id, so
        // TrafficStats can attribute it.
        if (BuildEnv.isDebugOrStaging()) {
            TrafficStats.setThreadStatsTag(Thread.currentThread().id.toInt())
        }
        return try {
            client.newCall(request).execute()
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag(this), "Unable to get response from $logUrl", e)
            null
        }

    }

    /**
     * Null for a failed call, a non-success status or an unreadable body; readBodyString closes
     * the response either way.
     */
    fun fetchString(): String? {
        return execute()?.readBodyString(logUrl)
    }

    /**
     * A new client is built for each call, from the shared base builder, so settings of one
     * ApiClient never leak into another.
     */
    private fun buildOkHttpClient(): OkHttpClient {
        val builder = HttpClients.newBuilder(context)
                .newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)

        // Debug and staging builds log the real url; other builds log logUrl, which hides the url
        // behind the payload when one was set.
        val cacheUrl = if (BuildEnv.isDebugOrStaging()) null else logUrl
        builder.addNetworkInterceptor(LoggingInterceptor(cacheUrl ?: url))

        if (verbose) {
            HttpClients.addVerbose(builder)
        }

        // A value of 0 skips the call, leaving the base builder's timeout in place.
        if (connectTimeout != 0) {
            builder.connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
        }
        if (readTimeout != 0) {
            builder.readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
        }

        if (cacheMinFresh != 0 || cacheMaxAge != 0) {
            builder.addNetworkInterceptor(CacheControlInterceptor(cacheMinFresh, cacheMaxAge))
        }
        return builder.build()
    }

    /**
     * Default GET to the stored url; the optional lambda can change the method, body or headers.
     */
    private fun buildRequest(requestBuilder: ((Request.Builder) -> Unit)? = null): Request {
        val builder = Request.Builder().url(url)

        if (!userAgent.isNullOrEmpty()) {
            builder.addHeader("User-Agent", userAgent)
        }
        // FORCE_NETWORK skips OkHttp's cache, and the extra headers ask any cache along the way
        // for a fresh copy.
        if (noCache) {
            builder.cacheControl(CacheControl.FORCE_NETWORK)
            builder.addHeader("Cache-Control", "no-cache, no-store, must-revalidate")
            builder.addHeader("Pragma", "no-cache")
            builder.addHeader("Expires", "0")
        }

        // A language of "fr" gives "fr, en"; an empty language or "en" gives just "en".
        val acceptLanguage = if (language.isNotEmpty() && language != "en") language + ", en" else "en"
        builder.addHeader("Accept-Language", acceptLanguage)

        // Each header is added, not set, so the same name given again in requestBuilder ends up
        // with two values.
        for (key in headers.keys) {
            builder.addHeader(key, headers[key]!!)
        }

        // Runs last, so it sees and can build on every header set above.
        requestBuilder?.let {
            it(builder)
        }

        return builder.build()
    }

    companion object {

        private const val SAFE_URL_CHARS = "@#&=*+-_.,:!?()/~'%"
        /**
         * Splits scheme, host and the rest after the first slash following the host; a url with no
         * slash after the host does not match.
         */
        private val URL_PATTERN = Pattern.compile("(.*)://+([^/]*)/(.*)")
        private val gson: Gson by lazy {
            GsonBuilder()
                    .setLenient()
                    .create()
        }

        @JvmStatic
        fun newClient(context: Context, url: String, apiKey: String): ApiClient {
            return newClientWith(context, url, apiKey, null)
        }

        @JvmStatic
        fun newClientWith(
            context: Context,
            url: String,
            apiKey: String,
            init: ((Builder) -> Unit)? = null
        ): ApiClient {
            // Presets the User-Agent and the session, key and version headers of the app's
            // backend.
            val builder = Builder(context, url)
            builder.withUserAgent = true
            builder.addHeader("x-kustom-session", AppSettings.getInstance(context).getOrCreateGuid())
            builder.addHeader("x-kustom-key", apiKey)
            builder.addHeader("x-kustom-version-code", versionCode(context).toString())
            builder.addHeader("x-kustom-version-name", versionName(context))

            // Runs after the presets, and addHeader replaces by name, so init can override any of
            // these headers.
            init?.let { it(builder) }

            return builder.build()
        }

        /**
         * A client for the app's backend: the API headers of [newClientWith] with [apiKey], then
         * [init] run on the Builder.
         */
        @JvmStatic
        fun backendApiHttpCall(
            context: Context,
            url: String,
            apiKey: String,
            init: Builder.() -> Unit = {}
        ): ApiClient {
            return newClientWith(context, url, apiKey, init)
        }

        /**
         * A plain client for any web API, with no API headers: the Builder defaults, then [init]
         * run on the Builder.
         */
        @JvmStatic
        fun httpCall(context: Context, url: String, init: Builder.() -> Unit = {}): ApiClient {
            return newClientWithInit(context, url, init)
        }

        /** Same as [newClientByUrl]: a plain client with only the Builder defaults. */
        @JvmStatic
        fun newClient(context: Context, url: String): ApiClient {
            return newClientByUrl(context, url)
        }

        @JvmStatic
        fun newClientByUrl(context: Context, url: String): ApiClient {
            return newClientWithInit(context, url, null)
        }

        @JvmStatic
        fun newClientWithInit(
            context: Context,
            url: String,
            init: ((Builder) -> Unit)? = null
        ): ApiClient {
            val builder = Builder(context, url)
            init?.let { it(builder) }
            return builder.build()
        }

        @JvmStatic
        fun normalizeUrl(uri: String): String {
            val m = URL_PATTERN.matcher(uri)

            var normalizedUrl = uri
            if (m.find()) {
                val gc = m.groupCount()
                val scheme = m.group(1) ?: "https"
                val host = m.group(2)
                val path = if (gc > 2) Uri.encode(m.group(3), SAFE_URL_CHARS) else ""

                normalizedUrl = "$scheme://$host/$path"
            }

            return normalizedUrl
        }

        /**
         * Gives "VARIANT/versionName (Android release; model; brand device; language)"; Locale.US
         * keeps the formatting the same on every device.
         */
        private fun buildUserAgent(context: Context): String {
            return String.format(
                Locale.US,
                "%s/%s (Android %s; %s; %s %s; %s)",
                BuildEnv.getAppVariant().defaultPresetVariant.name.uppercase(),
                versionName(context),
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.BRAND,
                Build.DEVICE,
                Locale.getDefault().language
            )
        }

        /**
         * Mutable settings with defaults; each setter returns the Builder so calls can be chained
         * before build().
         */
        class Builder(
            val context: Context,
            val url: String
        ) {
            var payload: String? = null
            var encodeUrl: Boolean = false
            var withUserAgent: Boolean = false
            val headers = HashMap<String, String>()
            var followRedirects: Boolean = false
            /**
             * Defaults to the app's configured language code.
             */
            var language: String = LocaleSettings.getInstance(context).languageCode
            /**
             * Defaults are a 5-second connect timeout and a 20-second read timeout.
             */
            var connectTimeout: Int = 5
            var verbose: Boolean = false
            var readTimeout: Int = 20

            var cacheMinFresh: Int = 0
            var cacheMaxAge: Int = 0

            /**
             * Stores into a map, so a second value for the same name replaces the first.
             */
            fun addHeader(name: String, value: String) {
                headers[name] = value
            }

            /** Sets the text logged in place of the url (it may hide an API key); returns this. */
            fun setPayload(payload: String?): Builder = apply { this.payload = payload }

            /** True when the url is already encoded and is sent as given; returns this. */
            fun setEncodeUrl(encodeUrl: Boolean): Builder = apply { this.encodeUrl = encodeUrl }

            /** True sends the app's User-Agent header; returns this. */
            fun setWithUserAgent(withUserAgent: Boolean): Builder =
                apply { this.withUserAgent = withUserAgent }

            /** True asks every cache on the way for a fresh response; returns this. */
            fun setFollowRedirects(followRedirects: Boolean): Builder =
                apply { this.followRedirects = followRedirects }

            /** Sets the language asked for first in Accept-Language; returns this. */
            fun setLanguage(language: String): Builder = apply { this.language = language }

            /** Sets the connect timeout in seconds, 0 for the default; returns this. */
            fun setConnectTimeout(connectTimeout: Int): Builder =
                apply { this.connectTimeout = connectTimeout }

            /** True makes the client accept any certificate and host name; returns this. */
            fun setVerbose(verbose: Boolean): Builder = apply { this.verbose = verbose }

            /** Sets the read timeout in seconds, 0 for the default; returns this. */
            fun setReadTimeout(readTimeout: Int): Builder = apply { this.readTimeout = readTimeout }

            /** Sets the min-fresh minutes written on responses, 0 for none; returns this. */
            fun setCacheMinFresh(cacheMinFresh: Int): Builder =
                apply { this.cacheMinFresh = cacheMinFresh }

            /** Sets the max-age minutes written on responses, 0 for none; returns this. */
            fun setCacheMaxAge(cacheMaxAge: Int): Builder = apply { this.cacheMaxAge = cacheMaxAge }

            fun build(): ApiClient {
                return ApiClient(this)
            }
        }

        /**
         * Rewrites the network response's Cache-Control, which is what OkHttp's cache reads if the
         * client has one.
         */
        private class CacheControlInterceptor(
            minFreshMinutes: Int,
            maxAgeMinutes: Int
        ) : Interceptor {

            /**
             * A value of 5 minutes becomes 300 seconds, written as "max-age=300".
             */
            private val minFreshSeconds: Long = minFreshMinutes * 60L
            private val maxAgeSeconds: Long = maxAgeMinutes * 60L

            override fun intercept(chain: Interceptor.Chain): Response {
                val response = chain.proceed(chain.request())
                val builder = response.newBuilder()
                if (minFreshSeconds != 0L) {
                    builder.header("Cache-Control", "min-fresh=$minFreshSeconds")
                }
                // header() replaces, so when both values are non-zero only the max-age one is
                // kept.
                if (maxAgeSeconds != 0L) {
                    builder.header("Cache-Control", "max-age=$maxAgeSeconds")
                }
                return builder.build()
            }
        }

        /**
         * Added as a network interceptor, so it runs once for each network exchange, including
         * each redirect hop.
         */
        private class LoggingInterceptor(
            private val logUri: String
        ) : Interceptor {

            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                // Wall-clock time around proceed(); the log line shows the status code, whether
                // cacheResponse is set, and the elapsed milliseconds.
                val t1 = System.currentTimeMillis()
                val response = chain.proceed(request)
                val t2 = System.currentTimeMillis()
                AppLog.infoFormatted(logTag(this),
                        "FETCHED: %s [r=%d:c=%b] %dms",
                        logUri, response.code, response.cacheResponse != null,
                        t2 - t1)
                return response
            }
        }
    }
}
