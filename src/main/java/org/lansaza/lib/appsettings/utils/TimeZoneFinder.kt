/*
 * Resolves a time zone for a latitude and longitude pair by asking external HTTP services in turn.
 * findTimeZone rounds both coordinates to two decimals and tries each provider in list order. It
 * returns the first zone any provider yields, or the device default when every provider fails.
 * Each provider takes its API key from a lazily built remote-config key group and logs a URL that
 * shows the group id instead of the key. Responses may be cached for one day. The Google provider
 * can switch to another key when a response reports a query limit.
 */
package org.lansaza.lib.appsettings.utils

import android.content.Context
import com.google.gson.JsonObject
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import org.lansaza.lib.Logger
import org.lansaza.lib.extensions.isNetworkAvailable
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.remoteconfig.LazyRemoteConfig
import org.lansaza.lib.utils.HttpUtils
import org.lansaza.lib.utils.JsonUtils

/**
 * Tries to resolve pairs of latitude and longitude using an external service.
 */
object TimeZoneFinder {
    fun findTimeZone(
        context: Context,
        lat: Double,
        lon: Double,
        providers: List<TimeZoneProvider> = listOf(PROVIDER_TIMEZONEDB, PROVIDER_GOOGLE)
    ): TimeZone {
        // Throws IllegalArgumentException before any provider runs when there is no network, so in
        // that case callers get an exception rather than the default zone.
        require(context.isNetworkAvailable) { "Network not available" }

        // Rounds to two decimals, so 40.4168 becomes "40.42"; Locale.US keeps the decimal
        // separator a dot in the query string regardless of the device locale.
        val scLat: String = String.format(Locale.US, "%.2f", lat)
        val scLon: String = String.format(Locale.US, "%.2f", lon)
        providers.forEach { provider ->
            try {
                // The non-local return leaves findTimeZone on the first success; an exception is
                // only logged, and the loop moves on to the next provider.
                return provider.getTimeZone(context, scLat, scLon)
            } catch (e: Exception) {
                Logger.warn(logTag, "Unable to get TZ info from $provider")
            }
        }

        // Reached when the provider list is empty or every provider threw.
        return TimeZone.getDefault()
    }

    class TimeZoneDBProvider : TimeZoneProvider() {
        private val keysHolder: LazyRemoteConfig by lazy {
            LazyRemoteConfig {
                addGroup("tz_search_timezonedb", "app")
            }
        }

        override fun getTimeZone(context: Context, lat: String, lon: String): TimeZone {
            // The first %s takes the current key from peekValue, and lat and lon fill the other
            // two.
            val tzUrl = TIMEZONE_DB_URL.format(keysHolder.config.peekValue(), lat, lon)
            // Same query with the key group instead of the key, used for logging
            val logUri = TIMEZONE_DB_URL.format(keysHolder.config.groupId, lat, lon)
            val rootJson = HttpUtils.httpCall(context, tzUrl) {
                setLogUri(logUri)
                setNoCache(false)
                setCacheMinutes(TimeUnit.DAYS.toMinutes(1).toInt())
            }.json()
            checkNotNull(rootJson) { "No results found on TimeZoneDB" }
            // A missing status, a status other than OK or an absent zoneName is rejected, so
            // findTimeZone goes on to the next provider.
            if (!rootJson.has("status") || rootJson["status"].asString != "OK" || !rootJson.has("zoneName")) {
                throw IllegalArgumentException("Invalid response from server: $rootJson")
            }
            val tz = rootJson["zoneName"].asString
            Logger.debug(logTag, "Got TZ $tz for $lat/$lon")
            return TimeZone.getTimeZone(tz)
        }
    }

    class TimeZoneGoogleProvider : TimeZoneProvider() {
        private val keysHolder: LazyRemoteConfig by lazy {
            LazyRemoteConfig {
                addGroupRange("google_maps_key_alt", "rnd1", 0, 0)
                addGroup("google_maps_key_main", "app")
            }
        }

        @Throws(IOException::class)
        override fun getTimeZone(context: Context, lat: String, lon: String): TimeZone {
            try {
                val tzUrl = String.format(
                    Locale.US,
                    GOOGLE_MAPS_URL,
                    lat,
                    lon,
                    System.currentTimeMillis() / 1000
                )

                val rootJson = queryGoogleMapsUri(context, tzUrl, Locale.US)
                val tz = rootJson?.get("timeZoneId")?.asString
                tz?.let {
                    Logger.debug(logTag, "Found zone $it for $lat/$lon")
                    return TimeZone.getTimeZone(it)
                }
                throw IOException("Failed query to: $lat/$lon")
            } catch (e: Exception) {
                Logger.debugError(logTag, "Unable to resolve TimeZone", e)
                e.printStackTrace()
                throw IOException("Failed query to: $lat/$lon")
            }
        }

        @Throws(IOException::class)
        private fun queryGoogleMapsUri(
            context: Context,
            uri: String,
            locale: Locale,
            retries: Int = 2
        ): JsonObject? {
            // With the default of 2 retries, at most two requests are made; each OVER_QUERY_LIMIT
            // response consumes the current key and loops, and two such responses in a row end in
            // the IOException below.
            for (i in 0 until retries) {
                val apiKeys = keysHolder.config
                // Returns null when no key is available, which getTimeZone then turns into an
                // IOException.
                val key = apiKeys.peekValue() ?: return null
                val googleMapsUrl = "$uri&key=${key}"
                val response = HttpUtils.httpCall(context, googleMapsUrl) {
                    setLogUri("$uri&key=${apiKeys.groupId}")
                    setNoCache(false)
                    setLanguage(locale.language)
                    setCacheMinutes(TimeUnit.DAYS.toMinutes(1).toInt())
                }.response()
                val result = response?.body?.string()
                // The raw body is checked for the limit marker before it is parsed as JSON.
                if (result != null && result.contains("OVER_QUERY_LIMIT")) {
                    // Retry with a different key
                    apiKeys.consumeValue(true)
                    continue
                }
                if (result.isNullOrEmpty()) {
                    throw IOException("Invalid response")
                }
                return JsonUtils.fromJson(result, JsonObject::class.java)
            }
            throw IOException("Failed query to: $uri")
        }
    }

    /**
     * Implementations return a zone or throw, and findTimeZone relies on the throw to fall through
     * to the next provider.
     */
    abstract class TimeZoneProvider {
        @Throws(IOException::class)
        abstract fun getTimeZone(context: Context, lat: String, lon: String): TimeZone
    }

    /**
     * Built on first access and shared by every call that uses the default provider list.
     */
    val PROVIDER_TIMEZONEDB: TimeZoneProvider by lazy {
        TimeZoneDBProvider()
    }

    val PROVIDER_GOOGLE: TimeZoneProvider by lazy {
        TimeZoneGoogleProvider()
    }

    const val TIMEZONE_DB_URL =
        "https://api.timezonedb.com/v2.1/get-time-zone?key=%s&format=json&by=position&lat=%s&lng=%s&fields=zoneName"

    const val GOOGLE_MAPS_URL =
        "https://maps.googleapis.com/maps/api/timezone/json?location=%s,%s&timestamp=%s"
}
