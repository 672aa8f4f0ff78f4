/*
 * Looks up an approximate location for an IP address, or for the caller's own public address when
 * none is given, from a JSON web service and maps the reply onto an Android Address. It returns
 * null when the request fails, parsing throws or the reply has no city.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.os.Bundle
import org.lansaza.lib.Logger
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.utils.HttpUtils
import java.util.Locale

object IPAPIGeocoder {

    private val IP_API_URL = "http://ip-api.com/json"

    @JvmStatic
    fun reverseGeocodeFromIp(
        context: Context,
        locale: Locale,
        ip: String? = null
    ): Address? {
        try {
            // An empty string is treated like null, so the bare endpoint is queried and the
            // service locates the requesting connection.
            val url = if (!ip.isNullOrEmpty()) {
                "$IP_API_URL/$ip"
            } else {
                IP_API_URL
            }
            val json = HttpUtils.client.httpCall(context, url) {
                acceptLanguage(locale.language)
                useCache(false)
                timeout(120)
            }.execute()
            if (json != null) {
                val address = Address(locale)
                // Missing or non-numeric "lon" or "lat" throws here, and the catch below turns
                // that into a null result.
                address.longitude = json.get("lon").asDouble
                address.latitude = json.get("lat").asDouble
                address.adminArea = json.get("regionName")?.asString
                address.subAdminArea = json.get("city")?.asString
                // The city value fills both subAdminArea and locality, because the reply has no
                // finer field for either.
                address.locality = json.get("city")?.asString
                address.postalCode = json.get("zip")?.asString
                address.countryCode = json.get("countryCode")?.asString
                address.countryName = Locale("", address.countryCode).displayCountry
                // A reply without a city is discarded: no analytics event is sent and the method
                // falls through to return null.
                if (!address.locality.isNullOrEmpty()) {
                    AnalyticsEvent(context, "geocode_reverse").setSuccess(true).setProvider("KustomRocks")
                        .setLabel("KustomRocks").send()
                    val extras = Bundle()
                    extras.putString("source", "IP")
                    address.extras = extras
                    return address
                }
            }
        } catch (e: Exception) {
            Logger.errorWithCause(logTag, "Unable to resolve location from IP APIs", e)
        }
        return null
    }
}
