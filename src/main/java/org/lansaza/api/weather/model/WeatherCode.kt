/*
 * Maps every condition to one WeatherIcon, with many conditions sharing an icon, and numbers the
 * conditions by their place in the list. Because code is the ordinal, inserting or reordering
 * constants changes the numbers of all later ones.
 */
package org.lansaza.api.weather.model

/**
 * Normalized weather conditions that every provider's own codes are mapped to; each carries the
 * [icon] it is drawn with.
 */
enum class WeatherCode(val icon: WeatherIcon) {
    /**
     * Holds code 0 and the UNKNOWN icon. The parcel readers decode by name, so renaming a constant
     * breaks reading parcels written with the old name.
     */
    NOT_AVAILABLE(WeatherIcon.UNKNOWN),
    CLEAR(WeatherIcon.CLEAR),
    FAIR(WeatherIcon.CLEAR),
    PARTLY_CLOUDY(WeatherIcon.PARTLYCLOUDY),
    MOSTLY_CLOUDY(WeatherIcon.MOSTLYCLOUDY),
    CLOUDY(WeatherIcon.MOSTLYCLOUDY),
    DRIZZLE(WeatherIcon.LIGHTRAIN),
    FREEZING_DRIZZLE(WeatherIcon.SLEET),
    SCATTERED_SHOWERS(WeatherIcon.LIGHTRAIN),
    SHOWERS(WeatherIcon.RAIN),
    HEAVY_SHOWERS(WeatherIcon.RAIN),
    FREEZING_RAIN(WeatherIcon.SLEET),
    MIXED_RAIN_SLEET(WeatherIcon.SLEET),
    MIXED_RAIN_SNOW(WeatherIcon.SLEET),
    MIXED_SNOW_SLEET(WeatherIcon.SLEET),
    SLEET(WeatherIcon.SLEET),
    HAIL(WeatherIcon.SLEET),
    SNOW_FLURRIES(WeatherIcon.SNOW),
    SCATTERED_SNOW_SHOWERS(WeatherIcon.SNOW),
    SNOW_SHOWERS(WeatherIcon.SNOW),
    SNOW(WeatherIcon.SNOW),
    HEAVY_SNOW(WeatherIcon.SNOW),
    ISOLATED_THUNDERSHOWERS(WeatherIcon.THUNDER),
    THUNDERSHOWERS(WeatherIcon.THUNDER),
    ISOLATED_THUNDERSTORMS(WeatherIcon.THUNDER),
    THUNDERSTORMS(WeatherIcon.THUNDER),
    SEVERE_THUNDERSTORMS(WeatherIcon.THUNDER),
    FOGGY(WeatherIcon.FOG),
    HAZE(WeatherIcon.FOG),
    SMOKY(WeatherIcon.FOG),
    DUST(WeatherIcon.FOG),
    WINDY(WeatherIcon.WINDY),
    TROPICAL_STORM(WeatherIcon.STORM),
    HURRICANE(WeatherIcon.STORM),
    /**
     * TORNADO, the last constant, has code 34.
     */
    TORNADO(WeatherIcon.STORM);

    /** The number of this code: its place in the list, 0 for [NOT_AVAILABLE]. */
    val code: Int
        get() = ordinal
}
