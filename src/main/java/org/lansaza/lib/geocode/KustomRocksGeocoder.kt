/*
 * Reverse geocodes coordinates through a backend endpoint authenticated with a key from a cached
 * KeyRotator. It maps the JSON reply into an Address tagged with its source in extras. The rotator
 * is rebuilt whenever remote config has a newer update time, and every failure is logged and
 * returned as null.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.os.Bundle
import com.google.gson.JsonObject
import java.util.Locale
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.remoteconfig.KeyRotator
import org.lansaza.lib.remoteconfig.RemoteConfigData
import org.lansaza.lib.remoteconfig.RemoteConfigHelper

/**
 * Reverse geocoder backed by the app's own backend API
 */
object KustomRocksGeocoder {

    /**
     * Coordinates are rounded to three decimals under Locale.US, so 51.50735 becomes 51.507 and
     * nearby points produce the same URL.
     */
    private val apiUrlFormat = "https://api.acme-cloud.example/api/rg?lat=%.3f&lon=%.3f&lang=%s"

    private var remoteConfig: RemoteConfigData? = null
    private var remoteConfigTime: Long = 0

    /**
     * Rebuilds the single-group rotator on first use, or when RemoteConfigHelper reports a newer
     * update time than the cached one.
     */
    @get:Synchronized
    private val loadRemoteConfig: RemoteConfigData
        get() {
            val thisTime = RemoteConfigHelper.getLastUpdateTime()
            if (remoteConfig == null || thisTime > remoteConfigTime) {
                remoteConfig = KeyRotator.Builder()
                        .addGroup("kustom_rocks_api", "app")
                        .build()
                remoteConfigTime = thisTime
            }
            return remoteConfig!!
        }

    @JvmStatic
    fun reverseGeocode(context: Context, lat: Double, lon: Double, locale: Locale): Address? {
        try {
            // When the rotator has no value, the request is still made, with the fixed string
            // "NULL" as the key.
            val key = loadRemoteConfig.peekValue() ?: "NULL"
            val url = String.format(Locale.US, apiUrlFormat, lat, lon, locale.language)
            // The key goes to backendApiHttpCall as its own argument instead of being appended to
            // the URL.
            val result: JsonObject? = ApiClient.backendApiHttpCall(context,
                    url, key) { setCacheMinFresh(60) }
                    .fetchJson()
            result?.let {
                val address = Address(locale)
                // Coordinates come from the request, not the reply, so they keep full precision
                // even though the URL carried rounded values.
                address.longitude = lon
                address.latitude = lat
                address.adminArea = it.get("admin1")?.asString
                address.subAdminArea = it.get("admin2")?.asString
                address.locality = it.get("name")?.asString
                address.subLocality = it.get("subname")?.asString
                address.countryCode = it.get("cc")?.asString
                // A missing cc field makes the Locale constructor throw, which ends in the catch
                // below.
                address.countryName = Locale("", address.countryCode).displayCountry
                // A reply without a name is discarded before any analytics event is sent.
                if (address.locality.isNullOrEmpty()) {
                    return null
                }
                AnalyticsEvent(context, "geocode_reverse")
                        .setSuccess(true)
                        .setSource("AcmeCloud")
                        .setProvider("AcmeCloud")
                        .send()
                val extras = Bundle()
                extras.putString("source", "Acme")
                address.extras = extras
                return address
            }
            return null
        } catch (e: Exception) {
            AppLog.warnWithCause(LogTags.logTag(KustomRocksGeocoder),
                    "Unable to resolve location from Acme Cloud", e)
            return null
        }
    }
}
