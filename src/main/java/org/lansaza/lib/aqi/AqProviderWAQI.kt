/*
 * Fetches the nearest station's feed for the request's coordinates, using a token from remote
 * config. It rejects any answer whose status is not ok and turns the rest into AqData. The AQI,
 * pollutant values and time are read with fallbacks, so missing parts give -1, 0 or a zero time
 * instead of an exception.
 */
package org.lansaza.lib.aqi

import android.content.Context
import java.util.Locale
import org.lansaza.http.ApiClient
import org.lansaza.lib.remoteconfig.LazyRemoteConfig
import org.lansaza.lib.remoteconfig.RemoteConfigHelper

/**
 * Air quality from the World Air Quality Index project: the feed of the station nearest to the
 * place, with its AQI and the pollutants' values. The token comes from remote config.
 */
object AqProviderWAQI : AqProvider {

    private const val URL_FEED = "https://api.waqi.info/feed/geo:%s;%s/?token=%s"

    private val keys = LazyRemoteConfig {
        addGroup(RemoteConfigHelper.DATA_ALT_FIVE_MAIN, "main")
        addGroup(RemoteConfigHelper.DATA_ALT_FIVE_RND, "rnd")
    }

    /**
     * Returns the nearest station's reading; throws [AqException] without a token, when the
     * service can't be reached or when it answers an error status.
     */
    override fun fetch(context: Context, request: AqUpdateRequest): AqData {
        val token = keys.config.peekValue() ?: throw AqException("No air quality API key")
        // Locale.US keeps a decimal point in the coordinates whatever the device locale is.
        val url = String.format(Locale.US, URL_FEED, request.latitude, request.longitude, token)
        val json = ApiClient.httpCall(context, url) {
            setPayload(String.format(Locale.US, URL_FEED, request.latitude, request.longitude, keys.config.groupId))
            setLanguage(request.language)
        }.fetchJson() ?: throw AqException("Unable to download air quality data")
        val data = json.get("data")
        // A data field that is missing or not an object fails too, and the message includes it so
        // the error can be seen.
        if (json.get("status")?.asString != "ok" || data == null || !data.isJsonObject) {
            throw AqException("Invalid air quality response: ${data ?: json}")
        }
        val feed = data.asJsonObject
        val iaqi = feed.getAsJsonObject("iaqi")
        fun value(name: String): Float =
            iaqi?.getAsJsonObject(name)?.get("v")?.asFloat ?: 0f
        // The AQI is read as text and parsed, so a non-numeric value gives -1, meaning no index.
        // The feed time is multiplied by 1000 into the epoch ms AqInstant keeps, so 5 becomes
        // 5000.
        val reading = AqInstant(
            feed.get("aqi")?.takeIf { it.isJsonPrimitive }?.asString?.toIntOrNull() ?: -1,
            value("no2"),
            value("pm10"),
            value("pm25"),
            (feed.getAsJsonObject("time")?.get("v")?.asLong ?: 0L) * 1000
        )
        // Both update and attempt times are set to now, and only on success.
        return AqData(
            feed.getAsJsonObject("city")?.get("name")?.asString ?: "",
            AqSource.WAQI.name,
            reading,
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            request.latitude,
            request.longitude
        )
    }
}
