package org.lansaza.lib.options

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.util.TimeZone
import org.lansaza.config.AppResources.StringResources
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.defaultString
import org.lansaza.lib.utils.parseOrNull

/**
 * Location descriptor class. Contains the fields for the name, the coordinates and the timezone.
 * If `isGPS` is true, then the location must be read from the GPS.
 *
 */
data class LocationPreference private constructor(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("latitude")
    val latitude: Double = 0.0,
    @SerializedName("longitude")
    val longitude: Double = 0.0,
    @SerializedName("timezoneid")
    val timezoneId: String = TimeZone.getDefault().id
) {
    /**
     * Not serialized, so a parsed instance starts as GPS; parseJson clears it, while instances
     * from create, the default constructor and UNKNOWN keep true.
     */
    @Transient
    var isGPS: Boolean = true

    /**
     * Two decimals per axis, e.g. 45.4642, 9.19 gives "45.46 / 9.19"; the decimal separator
     * follows the default locale.
     */
    fun formatCoordinates(): String =
        String.format("%.2f / %.2f", latitude, longitude).trim()

    @SuppressLint("DefaultLocale")
    fun getDisplayName(context: Context): String =
        if (isGPS) context.getString(StringResources.settings_location_automatic) else name ?: "".defaultString()

    /**
     * GPS takes precedence over any stored name; a non-GPS location with no name prints "Unknown".
     */
    override fun toString() = if (isGPS) "GPS" else name ?: "Unknown"

    /** The name of the place, or null when none is set. */
    fun getLocationName(): String? = name

    /** Tells places apart: the name with the coordinates to two decimals. */
    fun key(): String = "$name ${formatCoordinates()}"

    /** The label of a fixed place (its name), or null for the GPS location. */
    fun getLabel(): String? = if (isGPS) null else name

    /** The latitude in degrees ([latitude]). */
    fun getLatitudeValue(): Double = latitude

    /** The longitude in degrees ([longitude]). */
    fun getLongitudeValue(): Double = longitude

    companion object {

        private val TAG = AppLog.tagFor(LocationPreference::class.java)

        /**
         * A LocationPreference full of 0 coordinates and name "Unknown"
         */
        val UNKNOWN: LocationPreference = LocationPreference("Unknown", 0.0, 0.0, TimeZone.getDefault().id)

        @JvmStatic
        fun parseJson(json: String): LocationPreference {
            // Any parse failure is logged and falls through to the default instance instead of
            // throwing.
            try {
                if (!TextUtils.isEmpty(json)) {
                    parseOrNull(json, LocationPreference::class.java)?.let {
                        // Only a successfully parsed location is marked non-GPS; empty or failed
                        // input returns a GPS default.
                        it.isGPS = false
                        return it
                    }
                }
            } catch (e: Exception) {
                AppLog.error(TAG, "Unable to unserialize location preference: $json")
            }
            // Default instance: null name, 0/0 coordinates, current default timezone, isGPS true.
            return LocationPreference()
        }

        /** The same as [parseJson]; a null string gives the GPS default. */
        @JvmStatic
        fun fromString(json: String?): LocationPreference = parseJson(json ?: "")

        /** The same as [parseJson]. */
        @JvmStatic
        fun fromJson(json: String): LocationPreference = parseJson(json)

        /** The value stored by default for location [index]: its default name ([getDefaultName]). */
        @JvmStatic
        fun loadValue(context: Context, index: Int): String = getDefaultName(context, index)

        /**
         * Returns a new LocationPreference with given parameters
         */
        @JvmStatic
        fun create(name: String, lat: Double, lon: Double, tz: String): LocationPreference =
            LocationPreference(name, lat, lon, tz)

        /**
         * Returns the default name for the given location index (1..3)
         */
        @JvmStatic
        fun getDefaultName(context: Context, index: Int): String = when (index) {
            // Index outside 1..3 yields an empty string.
            1 -> context.getString(StringResources.default_location1)
            2 -> context.getString(StringResources.default_location2)
            3 -> context.getString(StringResources.default_location3)
            else -> ""
        }
    }

}
