/*
 * Wraps Android's built-in Geocoder for address search and reverse lookup. Both methods return
 * null at once when no geocoder backend is present. Otherwise they make up to three attempts: the
 * first uses the caller's locale and the later ones use the device default. A thrown exception is
 * logged and followed by a 100 ms pause before the next attempt.
 */
package org.lansaza.lib.geocode

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import java.util.Locale
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.logTag

/**
 * A geocoder implementation that uses Android system geocoder. Some implementations makes
 * network calls in order to find an address
 */
object SystemGeocoder {

    /**
     * Searches an [address] via system geocoder implementation
     */
    @JvmStatic
    fun searchAddress(appContext: Context, address: String, locale: Locale): MutableList<Address>? {
        // isPresent is false when the device offers no geocoding backend, so constructing a
        // Geocoder would be pointless.
        if (!Geocoder.isPresent()) {
            AppLog.warn(logTag, "System geocoder not available")
            return null
        }
        // 0..2 is inclusive, giving three attempts: i == 0 uses the requested locale, while i == 1
        // and i == 2 use the default one.
        for (i in 0..2) {
            try {
                val adapterLocale = if (i == 0) locale else Locale.getDefault()
                Geocoder(appContext, adapterLocale)
                        .getFromLocationName(address, 5)?.let {
                    return it
                }
            } catch (e: Exception) {
                AppLog.warn(logTag, "Search $address:${e.message}")
                try {
                    // Short back-off before the next attempt; an interruption of the sleep is
                    // ignored.
                    Thread.sleep(100)
                } catch (e: Exception) { }
            }
        }
        AppLog.warn(logTag, "System geocoder unable to search for $address")
        return null
    }

    /**
     * Given [lat] and [lon] resolve an address using Android system Geocoder implementation
     */
    @JvmStatic
    fun reverseGeocode(appContext: Context, lat: Double, lon: Double, locale: Locale): Address? {
        if (!Geocoder.isPresent()) {
            AppLog.warn(logTag, "System geocoder not available")
            return null
        }
        for (i in 0..2) {
            try {
                val adapterLocale = if (i == 0) locale else Locale.getDefault()
                // Only one match is requested, and takeIf turns an empty list into null.
                val addresses = Geocoder(appContext, adapterLocale)
                        .getFromLocation(lat, lon, 1)
                        ?.takeIf { it.size > 0 }
                // The label records which attempt produced the result; for example, "Geocoder_1"
                // is the first attempt using the default locale.
                AnalyticsEvent(appContext, "geocode_reverse")
                        .setSuccess(true)
                        .setCategory("Geocoder")
                        .setLabel("Geocoder_$i")
                        .send()
                // An empty result fails here and the lookup is retried
                return addresses!![0].apply {
                    extras = Bundle().apply {
                        putString("source", "System")
                    }
                }
            } catch (e: Exception) {
                AppLog.warn(logTag, "Geocode $lat/$lon:${e.message}")
                try {
                    Thread.sleep(100)
                } catch (e: Exception) { }
            }
        }
        // Reached only after all three attempts have thrown.
        AppLog.warn(logTag, "System geocoder unable to resolve $lat/$lon")
        return null
    }
}
