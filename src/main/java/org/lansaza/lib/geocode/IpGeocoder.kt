/*
 * Looks up an approximate location for an IP address through a public JSON endpoint and maps its
 * fields into an Address tagged with source "IP". Any failure, including a missing field, is
 * logged and returned as null.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.os.Bundle
import java.util.Locale
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.LogTags

object IpGeocoder {

    @JvmStatic
    fun geocodeByIp(context: Context, locale: Locale, ip: String? = null): Address? {

        try {
            // A null or empty ip requests the base URL with no path segment; otherwise the ip is
            // appended as one.
            val url = if (ip.isNullOrEmpty()) {
                baseUrl
            } else {
                "$baseUrl/$ip"
            }

            val result = ApiClient.httpCall(context, url) {
                setLanguage(locale.language)
                setWithUserAgent(false)
                setCacheMinFresh((2 * 60))
            }.fetchJson()

            result?.apply {

                val address = Address(locale)
                // Missing lon or lat throws here and ends in the catch below.
                address.longitude = get("lon").asDouble
                address.latitude = get("lat").asDouble
                address.adminArea = get("regionName")?.asString
                address.subAdminArea = get("city")?.asString
                // The city fills both subAdminArea and locality.
                address.locality = get("city")?.asString
                address.postalCode = get("zip")?.asString
                address.countryCode = get("countryCode")?.asString
                // The country name comes from the code, rendered in the default display locale. A
                // missing code makes the Locale constructor throw, and the catch turns that into
                // null.
                address.countryName = Locale("", address.countryCode).displayCountry

                // Without a city the result is discarded and no analytics event is sent.
                if (address.locality.isNullOrEmpty()) {
                    return null
                }

                AnalyticsEvent(context, "geocode_reverse")
                        .setSuccess(true)
                        .setSource("AcmeCloud")
                        .setProvider("AcmeCloud")
                        .send()

                val extras = Bundle()
                extras.putString("source", "IP")
                address.extras = extras

                return address
            }

            return null

        } catch (e: Exception) {
            AppLog.warnWithCause(LogTags.logTag(IpGeocoder),
                    "Unable to resolve location from IP APIs", e)
            return null
        }
    }

    private const val baseUrl: String = "http://ip-api.com/json"

}
