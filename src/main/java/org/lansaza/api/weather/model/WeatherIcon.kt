/*
 * Several WeatherCode constants share each family; THUNDER, for one, serves five of them.
 */
package org.lansaza.api.weather.model

/**
 * The icon families weather conditions are drawn with; each [WeatherCode] maps to one.
 */
enum class WeatherIcon {
    UNKNOWN,
    CLEAR,
    PARTLYCLOUDY,
    MOSTLYCLOUDY,
    LIGHTRAIN,
    RAIN,
    THUNDER,
    SNOW,
    SLEET,
    FOG,
    WINDY,
    STORM
}
