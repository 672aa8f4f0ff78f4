/*
 * Hands out one lazily built OkHttp client with a 10 MiB disk cache and fixed timeouts of 10 s to
 * connect and 30 s to read. When a test interceptor is set, each call gets a copy of that client
 * instead. Callers that need other settings derive them from the returned client. encodeUrl is a
 * separate helper that percent-encodes a url one code point at a time.
 */
package org.lansaza.http

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.VisibleForTesting
import java.io.File
import java.nio.charset.Charset
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The one place where the app's OkHttp clients come from. Every client is derived from one shared
 * base client, so all calls share its connection pool and its disk cache.
 */
object HttpClients {

    private const val CACHE_FOLDER = "http"
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024
    private const val CONNECT_TIMEOUT_SECONDS = 10L
    private const val READ_TIMEOUT_SECONDS = 30L

    /** Characters kept as they are by [encodeUrl]: the reserved and unreserved ones, and '%'. */
    private const val URL_CHARS = ":/?#[]@!$&'()*+,;=-._~%"

    /**
     * Volatile, so the unlocked first read in newBuilder sees a fully built client published by
     * another thread.
     */
    @Volatile
    private var baseClient: OkHttpClient? = null

    /**
     * When set, it is the first interceptor of every client, so a test can answer all calls from a
     * local server. Always null in the app.
     */
    @VisibleForTesting
    @JvmStatic
    @Volatile
    var testInterceptor: Interceptor? = null

    /**
     * Returns the shared base client, made on first use with a disk cache in the app's cache
     * folder; callers derive their own client from it with `newBuilder()`.
     */
    @JvmStatic
    fun newBuilder(context: Context): OkHttpClient {
        // Double-checked: the lock is taken only while no client exists, and the second null check
        // stops two threads that both missed from building two clients over one cache folder.
        val client = baseClient ?: synchronized(this) {
            // Only the first caller's context is used; later contexts are ignored once the client
            // exists.
            baseClient ?: OkHttpClient.Builder()
                    .cache(Cache(File(context.applicationContext.cacheDir, CACHE_FOLDER), CACHE_SIZE))
                    .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build()
                    .also { baseClient = it }
        }
        // Each call with a test interceptor builds a fresh copy, so interceptors never pile up on
        // the shared client; in the app the base itself is returned.
        return testInterceptor?.let { client.newBuilder().addInterceptor(it).build() } ?: client
    }

    /**
     * Percent-encodes in [charset] every character of [url] that may not stand in a url (spaces,
     * quotes, non-ASCII...), keeping its structure and any escapes it already holds, e.g.
     * "https://a.b/c d?q=é" gives "https://a.b/c%20d?q=%C3%A9". Returns the encoded url.
     */
    @JvmStatic
    fun encodeUrl(url: String, charset: String): String {
        // Charset.forName throws for an unknown or unsupported name before any output is built.
        val cs = Charset.forName(charset)
        val result = StringBuilder(url.length)
        var i = 0
        while (i < url.length) {
            // Code points are used so that a character outside the BMP, stored as two chars, is
            // encoded as one unit.
            val cp = url.codePointAt(i)
            val c = url[i]
            // cp < 128 limits isLetterOrDigit to ASCII, so a letter such as 'é' (233) is encoded
            // even though Kotlin counts it as a letter.
            if (cp < 128 && (c.isLetterOrDigit() || URL_CHARS.indexOf(c) >= 0)) {
                result.append(c)
            } else {
                // Masking with 0xFF turns a negative byte into 0..255 so the format prints two hex
                // digits, e.g. byte -61 prints C3.
                for (b in String(Character.toChars(cp)).toByteArray(cs)) {
                    result.append('%').append(String.format("%02X", b.toInt() and 0xFF))
                }
            }
            // Steps 2 over a surrogate pair and 1 otherwise, matching what codePointAt read.
            i += Character.charCount(cp)
        }
        return result.toString()
    }

    /**
     * Makes [builder] accept any server certificate and host name, for calls whose user asked to
     * ignore SSL errors. Returns the same builder.
     */
    @JvmStatic
    fun addVerbose(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val trustAll = @SuppressLint("CustomX509TrustManager") object : X509TrustManager {
            @SuppressLint("TrustAllX509TrustManager")
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

            @SuppressLint("TrustAllX509TrustManager")
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf<TrustManager>(trustAll), SecureRandom())
        return builder
                .sslSocketFactory(sslContext.socketFactory, trustAll)
                .hostnameVerifier { _, _ -> true }
    }
}
