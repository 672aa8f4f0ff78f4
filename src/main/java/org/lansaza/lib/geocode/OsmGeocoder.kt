/*
 * Resolves a latitude/longitude pair to an Android Address by calling the Nominatim reverse
 * endpoint and mapping its "address" JSON object into Address fields. Several fields fall back
 * through a chain of OSM keys, and the first key present wins. A result is returned only when a
 * locality could be filled in. A missing address object, an empty locality or any exception all
 * end in null.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.os.Bundle
import java.util.Locale
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.logTag

/**
 * A geocoder implementation that uses Open Street Map Nominatim reverse geocode service.
 */
object OsmGeocoder {

    /**
     * The two %f slots take latitude then longitude, and addressdetails=1 asks for the per-field
     * "address" object read below.
     */
    private const val reverseUrl = "https://nominatim.openstreetmap.org/reverse?format=json&lat=%f&lon=%f&zoom=18&addressdetails=1"

    /**
     * Given [lat] and [lon] resolve an address using OSM API
     */
    @JvmStatic
    fun reverseGeocode(appContext: Context, lat: Double, lon: Double, locale: Locale): Address? {
        try {
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so 48.5
            // becomes "48.500000" rather than "48,500000".
            val url = String.format(Locale.US, reverseUrl, lat, lon)
            val json = ApiClient.httpCall(appContext, url) {
                payload = String.format(Locale.US, reverseUrl, lat, lon)
                language = locale.language
                setWithUserAgent(true)
                cacheMinFresh = 60
            }.fetchJson()

            // If the response is null or has no "address" object, the block is skipped and the
            // method returns null.
            json?.getAsJsonObject("address")?.let { addrJson ->
                val address = Address(locale).apply {
                    longitude = lon
                    latitude = lat
                    postalCode = addrJson["postcode"]?.asString
                    // County can fill both adminArea and subAdminArea; a reply with no state and
                    // no village puts the same county name in both.
                    adminArea = addrJson["state"]?.asString
                        ?: addrJson["county"]?.asString
                    subAdminArea = addrJson["village"]?.asString
                        ?: addrJson["county"]?.asString
                    // Precedence is locality, city, town, village, so a place with both town and
                    // village gets the town.
                    locality = addrJson["locality"]?.asString
                        ?: addrJson["city"]?.asString
                        ?: addrJson["town"]?.asString
                        ?: addrJson["village"]?.asString
                    subLocality = addrJson["suburb"]?.asString
                        ?: addrJson["hamlet"]?.asString
                    thoroughfare = addrJson["road"]?.asString
                    if (addrJson.has("road")) {
                        if (addrJson.has("house_number")) {
                            setAddressLine(0, GeocodeHelper.formatNameAndNumber(addrJson["road"].asString, addrJson["house_number"].asString))
                        } else {
                            setAddressLine(0, addrJson["road"].asString)
                        }
                    }
                    countryCode = addrJson["country_code"]?.asString
                    countryName = addrJson["country"]?.asString
                }
                // Without a non-empty locality the address is discarded, no analytics event is
                // sent, and control falls through to the null return.
                if (!address.locality.isNullOrEmpty()) {
                    AnalyticsEvent(appContext, "geocode_reverse")
                            .setSuccess(true)
                            .setCategory("OpenStreetMap")
                            .setLabel("OpenStreetMap")
                            .send()
                    // The "source" extra lets callers tell this result from the system geocoder's,
                    // which uses "System".
                    address.extras = Bundle().apply {
                        putString("source", "OSM")
                    }
                    return address
                }
            }
        } catch (e: Exception) {
            // Network and JSON errors alike are only logged here, and the method then returns
            // null.
            AppLog.warnWithCause(logTag, "Unable to resolve location from Open Street Map", e)
        }
        return null
    }

}
