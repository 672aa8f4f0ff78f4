/*
 * Reverse-geocodes a latitude and longitude through the OpenStreetMap Nominatim reverse endpoint
 * and maps the nested "address" object of the JSON reply onto an Android Address. The reply's area
 * keys differ from place to place, so admin area and locality are each filled from an ordered
 * chain of candidate keys, where the first non-empty value wins. A result is returned only when
 * some locality was found; it then carries a "source" extra of "OSM" and sends a success analytics
 * event. Any exception, or a reply without an address object or locality, gives null.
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

object OpenStreetMapGeocoder {

    /**
     * %f prints six decimals, so 48.8566 becomes "48.856600"; zoom=18 and addressdetails=1 request
     * a detailed, broken-down address.
     */
    private val REVERSE_URL_FORMAT =  "https://nominatim.openstreetmap.org/reverse?format=json&lat=%f&lon=%f&zoom=18&addressdetails=1"

    @JvmStatic
    fun reverseGeocodeFromOsm(
        context: Context,
        lat: Double,
        lon: Double,
        locale: Locale
    ): Address? {
        try {

            // Locale.US keeps a dot as the decimal separator; a comma-decimal default locale would
            // yield "48,856600" and corrupt the query string.
            val json = HttpUtils.client.httpCall(context,
                url = String.format(Locale.US, REVERSE_URL_FORMAT, lat, lon)
            ) {
                url(String.format(Locale.US, REVERSE_URL_FORMAT, lat, lon))
                acceptLanguage(locale.language)
                useCache(true)
                timeout(60)
            }.execute()

            if (json != null) {
                // Without a nested "address" object nothing is mapped and the method returns null.
                val jObjectAddress = json.getAsJsonObject("address")
                if (jObjectAddress != null) {
                    val address = Address(locale)
                    // The coordinates are the caller's own inputs, not values read back from the
                    // reply.
                    address.longitude = lon
                    address.latitude = lat

                    address.postalCode = jObjectAddress.get("postcode")?.asString

                    // Candidate order is village, residential, county, suburb; a reply with only
                    // county "X" and suburb "Y" gives adminArea "X".
                    address.adminArea = jObjectAddress.get("village")?.asString
                    if (address.adminArea.isNullOrEmpty()) {
                        address.adminArea = jObjectAddress.get("residential")?.asString
                    }
                    if (address.adminArea.isNullOrEmpty()) {
                        address.adminArea = jObjectAddress.get("county")?.asString
                    }
                    if (address.adminArea.isNullOrEmpty()) {
                        address.adminArea = jObjectAddress.get("suburb")?.asString
                    }
                    address.subAdminArea = jObjectAddress.get("state")?.asString
                    // Candidate order is locality, city, town, county, island, hamlet, so a rural
                    // reply with only a county may put the same name in both adminArea and
                    // locality.
                    address.locality = jObjectAddress.get("locality")?.asString
                    if (address.locality.isNullOrEmpty()) {
                        address.locality = jObjectAddress.get("city")?.asString
                    }
                    if (address.locality.isNullOrEmpty()) {
                        address.locality = jObjectAddress.get("town")?.asString
                    }
                    if (address.locality.isNullOrEmpty()) {
                        address.locality = jObjectAddress.get("county")?.asString
                    }
                    if (address.locality.isNullOrEmpty()) {
                        address.locality = jObjectAddress.get("island")?.asString
                    }
                    if (address.locality.isNullOrEmpty()) {
                        address.locality = jObjectAddress.get("hamlet")?.asString
                    }
                    if (jObjectAddress.has("road")) {
                        if (jObjectAddress.has("house_number")) {
                            address.setAddressLine(0, GeocodeHelper.formatNameAndNumber(
                                jObjectAddress.get("road").asString,
                                jObjectAddress.get("house_number").asString)
                            )
                        }
                    }

                    address.countryCode = jObjectAddress.get("country_code")?.asString
                    address.countryName = jObjectAddress.get("country")?.asString
                    // Locality is the success test, the same rule the IP-based lookup applies to
                    // its city field.
                    if (!address.locality.isNullOrEmpty()) {
                        AnalyticsEvent(context, "geocode_reverse").setSuccess(true).setProvider("OpenStreetMap")
                            .setLabel("OpenStreetMap").send()
                        val extras = Bundle()
                        extras.putString("source", "OSM")
                        address.extras = extras
                        return address
                    }
                }
            }
        } catch (e: Exception) {
            // Network, parsing and type errors all end here, are logged, and the method returns
            // null.
            Logger.errorWithCause(logTag, "Unable to resolve location from Open Street Map", e)
        }
        return null
    }
}
