/*
 * Serves weather settings from the inherited config store: up to four saved locations, the weather
 * source, and an optional plugin description stored as JSON. Locations are parsed lazily into a
 * four-slot array that onContentChanged replaces with empty slots, while source and plugin are
 * re-read and parsed on every access. The label, name, rain, precipitation and hourly-step queries
 * branch the same way: for PLUGIN they ask the parsed plugin and fall back to a fixed value when
 * it is missing, otherwise they ask the WeatherSource enum.
 */
package org.lansaza.config

import android.content.Context
import org.lansaza.config.provider.LocalConfigClient
import org.lansaza.lib.Logger
import org.lansaza.lib.aqi.AqSource
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.options.LocationOption
import org.lansaza.lib.options.WeatherSource
import org.lansaza.lib.utils.JsonUtils
import org.lansaza.lib.utils.SingletonHolder
import org.lansaza.lib.weather.WeatherPlugin

class WeatherConfig private constructor(context: Context) : LocalConfigClient(context, true) {
    /**
     * One slot per location index 0 to 3; a null slot means that location is not loaded yet.
     */
    private var locations: Array<LocationOption?> = arrayOfNulls(4)

    fun getLocation(index: Int): LocationOption {
        var finalIndex = index
        // An index of 4 or more is logged and then served as location 0.
        if (finalIndex >= locations.size) {
            Logger.warn(logTag(), "Invalid location index: $finalIndex")
            finalIndex = 0
        }
        if (locations[finalIndex] == null) {
            // The value from LocationOption.loadValue is passed to getString as the default for
            // this index's key, and the resulting string is parsed and kept in the slot.
            val default = LocationOption.loadValue(context, finalIndex)
            locations[finalIndex] = LocationOption.fromString(
                getString(getLocationKey(finalIndex), default)
            )
        }
        return locations[finalIndex]!!
    }

    fun setLocation(index: Int, value: String) {
        locations[0] = null
        setString(LOCATION_KEY + index, value)
    }

    override fun onContentChanged() {
        locations = arrayOfNulls(4)
    }

    val source: WeatherSource
        get() = try {
            // An unknown or malformed stored name makes valueOf throw, and the catch falls back to
            // OWM.
            WeatherSource.valueOf(
                getString(
                    WEATHER_PROVIDER_KEY,
                    WeatherSource.OWM.toString()
                )
            )
        } catch (e: Exception) {
            WeatherSource.OWM
        }

    fun getSourceLabel(): String {
        val currentSource = source
        return if (currentSource == WeatherSource.PLUGIN) {
            plugin?.getSourceLabel() ?: "Plugin Error"
        } else currentSource.label(
            context
        )
    }

    fun getSourceName(): String {
        val currentSource = source
        return if (currentSource == WeatherSource.PLUGIN) {
            plugin?.getSourceName() ?: "UNKNOWN"
        } else currentSource.toString()
    }

    fun setSource(source: WeatherSource) {
        setString(WEATHER_PROVIDER_KEY, source.toString())
    }

    val plugin: WeatherPlugin?
        get() = try {
            // setPlugin stores an empty string for a null plugin, and that string goes to parse as
            // well; any exception thrown here is logged and turns into null.
            WeatherPlugin.parse(getString(WEATHER_PLUGIN_KEY, ""))
        } catch (e: Exception) {
            Logger.errorWithCause(logTag(), "Unable to read weather plugin info", e)
            null
        }

    fun setPlugin(plugin: WeatherPlugin?) {
        setString(WEATHER_PLUGIN_KEY, plugin?.let { JsonUtils.toJson(it) } ?: "")
    }

    fun hasRainChance(): Boolean {
        val currentSource = source
        return if (currentSource == WeatherSource.PLUGIN) {
            plugin?.hasRainChance() == true
        } else currentSource.hasChanceOfRain()
    }

    fun hasPrecipitation(): Boolean {
        val currentSource = source
        return if (currentSource == WeatherSource.PLUGIN) {
            plugin?.hasPrecipitation() == true
        } else currentSource.hasPrecipitations()
    }

    fun getHourlyStep(): Int {
        val currentSource = source
        return if (currentSource == WeatherSource.PLUGIN) {
            // With no readable plugin the step defaults to 24.
            plugin?.hourlyStep ?: 24
        } else currentSource.hourlyStep
    }

    /**
     * Get the AQI source, always [AqSource.WAQI].
     */
    fun getAqSource(): AqSource {
        return AqSource.WAQI
    }

    companion object : SingletonHolder<WeatherConfig, Context>(::WeatherConfig) {
        const val WEATHER_PROVIDER_KEY = "settings_weather_provider"
        const val WEATHER_PLUGIN_KEY = "settings_weather_plugin"
        const val LOCATION_KEY = "settings_location"
        fun getLocationKey(index: Int): String {
            return LOCATION_KEY + index
        }
    }
}
