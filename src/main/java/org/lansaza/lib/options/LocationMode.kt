/*
 * Maps each location power mode to the timing and distance settings handed to the location
 * provider layer. Callers read fastestInterval alone or call toLocationProviderRequest for a full
 * request, and labels come from the default Labeled implementation.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.locationprovider.LocationProviderAccuracy
import org.lansaza.lib.locationprovider.LocationProviderRequest
import org.lansaza.lib.utils.Labeled

enum class LocationMode : Labeled {
    NO_POWER,
    LOW_POWER,
    MID_POWER,
    HIGH_ACCURACY;

    /**
     * In milliseconds, this equals the request interval for HIGH_ACCURACY, MID_POWER and
     * LOW_POWER, while NO_POWER allows 10 minutes here against the 1-hour interval it requests.
     */
    val fastestInterval: Long
        get() = when(this) {
            HIGH_ACCURACY -> 1000L
            MID_POWER -> 10000L
            LOW_POWER -> 60000L
            NO_POWER -> 600000L
        }

    override fun label(context: Context): String {
        return super.label(context)
    }

    /**
     * Coarser modes widen every value together: the interval goes from 1 s to 1 h and the distance
     * from 1 m to 500 m. The max wait is 10x or 6x the interval, so MID_POWER waits 60 s on a 10 s
     * interval.
     */
    fun toLocationProviderRequest(): LocationProviderRequest {
        return when (this) {
            HIGH_ACCURACY -> LocationProviderRequest(
                accuracy = LocationProviderAccuracy.HIGH_ACCURACY,
                intervalMillis = 1000L,
                maxWaitTimeMillis = 10000L,
                minDistanceMeters = 1f
            )
            MID_POWER -> LocationProviderRequest(
                accuracy = LocationProviderAccuracy.MID_POWER,
                intervalMillis = 10000L,
                maxWaitTimeMillis = 60000L,
                minDistanceMeters = 10f
            )
            LOW_POWER -> LocationProviderRequest(
                accuracy = LocationProviderAccuracy.LOW_POWER,
                intervalMillis = 60000L,
                maxWaitTimeMillis = 600000L,
                minDistanceMeters = 100f
            )
            NO_POWER -> LocationProviderRequest(
                accuracy = LocationProviderAccuracy.NO_POWER,
                intervalMillis = 3600000L,
                maxWaitTimeMillis = 21600000L,
                minDistanceMeters = 500f
            )
        }
    }

}
