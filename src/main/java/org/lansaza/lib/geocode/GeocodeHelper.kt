/*
 * Picks display names from Address objects, orders street names and numbers, and reverse geocodes
 * coordinates. reverseGeocode reads the app locale from LocaleSettings. In debug or staging builds
 * with the Kustom debug flag set, it always uses the Kustom geocoder. Otherwise it sends the
 * request to the one geocoder chosen by the source, and AUTO hands off to GeocodeResolver's chain
 * of fallbacks.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import androidx.annotation.WorkerThread
import java.util.Locale
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugFlags
import org.lansaza.config.LocaleSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.options.ReverseGeocoderSource

/**
 * Handles access to geocoders
 */
object GeocodeHelper {
    private val logTag: String = AppLog.tagFor(GeocodeHelper::class.java)

    /**
     * Returns "number name" for Locale.US, Locale.UK, and any locale whose country is PL or AU.
     * Every other locale gets "name, number". For example, name "Main St" and number "12" give "12
     * Main St" under Locale.US.
     */
    fun formatNameAndNumber(name: String, number: String): String {
        // Locale equality compares the whole locale, so a locale such as es_US is not Locale.US
        // and falls to the comma form unless its country matches.
        return if (Locale.getDefault() != Locale.US &&
            Locale.getDefault() != Locale.UK &&
            Locale.getDefault().country != "PL" &&
            Locale.getDefault().country != "AU"
        ) {
            "$name, $number"
        } else {
            "$number $name"
        }
    }

    @JvmStatic
    fun getBestLocality(address: Address): String =
        when {
            // Returns the first non-blank field in order from the most to the least specific. If
            // all four are null or blank, it returns an empty string.
            !address.locality.isNullOrBlank() -> address.locality
            !address.subLocality.isNullOrBlank() -> address.subLocality
            !address.subAdminArea.isNullOrBlank() -> address.subAdminArea
            !address.adminArea.isNullOrBlank() -> address.adminArea
            else -> ""
        }

    /**
     * Prefers subLocality over locality; this is the reverse of getBestLocality's order.
     */
    @JvmStatic
    fun getPlaceName(address: Address): String =
        if (!address.subLocality.isNullOrBlank()) {
            address.subLocality
        } else {
            getBestLocality(address)
        }

    /**
     * Reverse geocode lat/lon with the provided [source] of data
     *
     * @param lat Latitude
     * @param lon Longitude
     * @param source [ReverseGeocoderSource]
     */
    @JvmStatic
    @WorkerThread
    @Throws(IllegalArgumentException::class)
    fun reverseGeocode(
        context: Context,
        lat: Double,
        lon: Double,
        source: ReverseGeocoderSource
    ): Address? {
        val locale = LocaleSettings.getInstance(context).locale
        // This debug override skips the requested source entirely.
        if (BuildEnv.isDebugOrStaging() && DebugFlags.getInstance(context).isAlwaysKgeocode) {
            return KustomRocksGeocoder.reverseGeocode(context, lat, lon, locale)
        }
        // AUTO can throw IllegalArgumentException when the device is offline or no geocoder
        // resolves the point. The single sources return their geocoder's result, which may be
        // null.
        return when (source) {
            ReverseGeocoderSource.OSM -> OsmGeocoder.reverseGeocode(context, lat, lon, locale)
            ReverseGeocoderSource.KUSTOM -> KustomRocksGeocoder.reverseGeocode(context, lat, lon, locale)
            ReverseGeocoderSource.ANDROID -> SystemGeocoder.reverseGeocode(context, lat, lon, locale)
            ReverseGeocoderSource.GOOGLE_MAPS -> GoogleGeocoder.reverseGeocode(context, lat, lon, locale)
            ReverseGeocoderSource.AUTO -> GeocodeResolver.resolveAddress(context, lat, lon, locale)
        }
    }
}
