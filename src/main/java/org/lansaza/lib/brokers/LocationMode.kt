/*
 * Maps the system location setting to four modes: before Android P it reads
 * Settings.Secure.LOCATION_MODE, and from P on it only checks whether location is on.
 */
package org.lansaza.lib.brokers

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.provider.Settings

/**
 * The system location setting (Settings.Secure.LOCATION_MODE), not to be confused with
 * [org.lansaza.lib.options.LocationMode], the power tier the app asks its provider for.
 */
enum class LocationMode {
    OFF,
    SENSORS_ONLY,
    BATTERY_SAVING,
    HIGH_ACCURACY;

    companion object {
        /**
         * Returns the current system location mode. From Android P the mode is no longer
         * reported, so any enabled location counts as HIGH_ACCURACY.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getCurrent(context: Context): LocationMode {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // as? gives null instead of throwing on an unexpected service, and a null manager
                // reads as OFF.
                val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                return if (lm?.isLocationEnabled == true) HIGH_ACCURACY else OFF
            }
            // A missing setting defaults to off, and any unknown value also maps to OFF.
            return when (Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF)) {
                Settings.Secure.LOCATION_MODE_SENSORS_ONLY -> SENSORS_ONLY
                Settings.Secure.LOCATION_MODE_BATTERY_SAVING -> BATTERY_SAVING
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY -> HIGH_ACCURACY
                else -> OFF
            }
        }
    }
}
