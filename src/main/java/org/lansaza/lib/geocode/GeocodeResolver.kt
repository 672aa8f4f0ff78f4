package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import java.util.Locale
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.isOnline
import org.lansaza.lib.extensions.logTag

/**
 * Responsible for resolving street addresses from LatLon.
 * Tries the system geocoder first, then OSM and finally the Kustom geocoder.
 */
object GeocodeResolver {

    /**
     * Gets a street address from geographical coordinates
     *
     * @param lat Latitude
     * @param lon Longitude
     */
    @JvmStatic
    fun resolveAddress(context: Context, lat: Double, lon: Double, locale: Locale): Address? {
        // First try system geocoding
        var address = SystemGeocoder.reverseGeocode(context, lat, lon, locale)
        // A system geocoder hit returns without touching the network, so no online check is made
        // in that case.
        if (address != null) {
            return address
        }
        // Try the free geocode options if the network is available
        if (!context.isOnline()) {
            // Offline callers get an exception instead of null, so a null return never means the
            // network was missing.
            throw IllegalArgumentException("Network required")
        }
        // If the system geocoder didn't work, the first online geocoder to work is OSM
        address = OsmGeocoder.reverseGeocode(context, lat, lon, locale)
        if (address != null) {
            return address
        }
        // Otherwise try with the Kustom Geocoder
        address = KustomRocksGeocoder.reverseGeocode(context, lat, lon, locale)
        // All three sources returned null; this failure is logged and reported as an analytics
        // event before throwing, so callers see an exception, never a null result.
        if (address == null) {
            AppLog.warn(logTag(), "Unable to resolve location: \$lat/\$lon")
            AnalyticsEvent(context, "geocode_reverse")
                .withNetwork(false)
                .withLocation(lat, lon)
                .withLabel("GeocodeFailure")
                .withAction("GeocodeFailure")
                .send()
            throw IllegalArgumentException("Unable to resolve location: \$lat/\$lon")
        }
        return address
    }
}
