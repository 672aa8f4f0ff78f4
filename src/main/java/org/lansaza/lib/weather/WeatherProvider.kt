package org.lansaza.lib.weather

import android.content.Context
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse

/**
 * A source of weather data (a web service or a plugin).
 */
interface WeatherProvider {

    /**
     * Fetches the current weather and the forecasts for the request's place.
     *
     * @throws WeatherException when the data cannot be had
     */
    @Throws(WeatherException::class)
    fun fetchWeather(context: Context, request: WeatherRequest): WeatherResponse
}
