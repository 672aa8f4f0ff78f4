/*
 * Holds the weather configuration: the provider, the reverse geocoder, plugin details and up to
 * four saved locations. The provider and the geocoder are parsed from stored enum names on each
 * read, and any failure falls back to OWM or AUTO. Locations are parsed from stored JSON into a
 * four-slot cache that reload empties. The capability properties dispatch on the provider: for
 * PLUGIN they re-read the plugin from stored JSON, and otherwise they ask the WeatherSource
 * itself.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.AppLog
import org.lansaza.lib.aqi.AqSource
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.LocationPreference
import org.lansaza.lib.options.ReverseGeocoderSource
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.utils.SingletonHolder
import org.lansaza.lib.utils.toJsonAny
import org.lansaza.lib.weather.WeatherPlugin

class WeatherSettings private constructor(context: Context) :
    CachedLocalConfig(context, true) {

    companion object : SingletonHolder<WeatherSettings, Context>(::WeatherSettings) {
        const val WEATHER_PROVIDER_KEY = "settings_weather_provider"
        const val WEATHER_PLUGIN_KEY = "settings_weather_plugin"
        const val LOCATION_KEY = "settings_location"
        const val REVERSE_GEOCODER_KEY = "settings_reverse_geocoder"

        /**
         * The key is LOCATION_KEY followed by the index; for example, position 2 gives
         * "settings_location2".
         */
        fun getLocationKey(position: Int): String = LOCATION_KEY + position
    }

    /**
     * One slot for each location index 0 to 3; null means the slot has not been parsed yet.
     */
    private var locationCache: Array<LocationPreference?> = arrayOfNulls(4)

    override fun reload() {
        locationCache = arrayOfNulls(4)
    }

    val weatherSource: WeatherSource
        get() = try {
            // Any exception, such as one raised for an unknown name, yields OWM.
            WeatherSource.valueOf(getString(WEATHER_PROVIDER_KEY, WeatherSource.OWM.toString()))
        } catch (e: Exception) {
            WeatherSource.OWM
        }

    val reverseGeocoderSource: ReverseGeocoderSource
        get() = try {
            ReverseGeocoderSource.valueOf(getString(REVERSE_GEOCODER_KEY, ReverseGeocoderSource.AUTO.toString()))
        } catch (e: Exception) {
            ReverseGeocoderSource.AUTO
        }

    /**
     * Fixed value, never read from storage.
     */
    val aqSource: AqSource
        get() = AqSource.WAQI

    fun getLocation(position: Int): LocationPreference {
        // An index past the cache size is logged and redirected to slot 0; for example, position 5
        // returns location 0.
        val safePosition =
            if (position >= locationCache.size) {
                AppLog.error(logTag, "Invalid location index: $position")
                0
            } else {
                position
            }
        if (locationCache[safePosition] == null) {
            // With nothing stored, the per-slot default name from LocationPreference is parsed
            // instead.
            val defaultValue = LocationPreference.getDefaultName(context, safePosition)
            locationCache[safePosition] = LocationPreference.parseJson(
                getString(
                    getLocationKey(safePosition),
                    defaultValue
                )
            )
        }
        // If the slot is still null after parsing, UNKNOWN is returned.
        return locationCache[safePosition] ?: LocationPreference.UNKNOWN
    }

    val hasChanceOfRain: Boolean
        get() = when (val source = weatherSource) {
            // The plugin is parsed from JSON on each access; unreadable plugin data gives false.
            WeatherSource.PLUGIN -> loadWeatherPlugin()?.chanceOfRain ?: false
            else -> source.hasChanceOfRain()
        }

    val hasPrecipitation: Boolean
        get() = when (val source = weatherSource) {
            WeatherSource.PLUGIN -> loadWeatherPlugin()?.hasPrecipitation() ?: false
            else -> source.hasPrecipitations()
        }

    val hourlyStep: Int
        get() = when (val source = weatherSource) {
            // Falls back to 24 when the plugin cannot be read.
            WeatherSource.PLUGIN -> loadWeatherPlugin()?.hourlyStep ?: 24
            else -> source.hourlyStep
        }

    val sourceName: String
        get() = when (val source = weatherSource) {
            WeatherSource.PLUGIN -> loadWeatherPlugin()?.name ?: "UNKNOWN"
            else -> source.toString()
        }

    fun setWeatherSource(source: WeatherSource) {
        setString(WEATHER_PROVIDER_KEY, source.toString())
    }

    val sourceLabel: String
        get() = when (val source = weatherSource) {
            WeatherSource.PLUGIN -> loadWeatherPlugin()?.getLabel() ?: "Plugin Error"
            else -> source.label(context)
        }

    fun setLocation(position: Int, value: String) {
        locationCache[0] = null
        setString(LOCATION_KEY + position, value)
    }

    fun setReverseGeocoderSource(source: ReverseGeocoderSource) {
        setString(REVERSE_GEOCODER_KEY, source.toString())
    }

    private fun loadWeatherPlugin(): WeatherPlugin? =
        try {
            // Any parsing exception is logged and turned into null, which each caller replaces
            // with its own fallback value.
            WeatherPlugin.fromJson(getString(WEATHER_PLUGIN_KEY, ""))
        } catch (e: Exception) {
            AppLog.warnWithCause(logTag, "Unable to read weather plugin info", e)
            null
        }

    private fun saveWeatherPlugin(wp: WeatherPlugin?) {
        // A null plugin is stored as the same empty string that loadWeatherPlugin uses as its
        // default when the key is unset.
        setString(WEATHER_PLUGIN_KEY, wp?.toJsonAny() ?: "")
    }
}
