package org.lansaza.api.weather.model

/**
 * Precipitation data of a forecast (daily or hourly).
 */
interface WeatherRainInfo {

    /**
     * Chance of rain [0%-100%]
     */
    var rainChance: Int

    /**
     * Amount of precipitation in millimetres
     */
    var rain: Float
}
