/*
 * Defines the shared fields of a weather reading and derives extra temperatures from them. Dew
 * point comes from temperature and humidity, wet bulb from temperature and that dew point, and
 * wind chill from temperature and wind speed. Feels-like prefers the reported figure and otherwise
 * falls back to a heat index. The derived properties are default getters that call private
 * companion functions, so each implementer gets them by supplying temperature, humidity and
 * windSpeed. Temperatures go in and come out in Celsius; heat index and wind chill convert to
 * Fahrenheit and mph inside.
 */
package org.lansaza.api.weather.model

import android.os.Parcelable
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sqrt
import org.lansaza.lib.extensions.celsiusToFahrenheit
import org.lansaza.lib.extensions.fahrenheitToCelsius
import org.lansaza.lib.extensions.mpsToMph

/**
 * Base interface for any weather conditions like current weather, hourly or daily forecasts.
 */
interface WeatherCondition : Parcelable {

    /**
     * The text associated with this condition
     */
    var condition: String

    /**
     * The feels like temperature as reported, if any
     */
    var feelsLike: Float?

    /**
     * The primary temperature for this condition
     */
    val temperature: Float

    /**
     * Wind cardinal direction 0 to 360
     */
    var windDeg: Int

    /**
     * Wind velocity
     */
    var windSpeed: Float

    /**
     * Pressure at sea level
     */
    var pressure: Float

    /**
     * Humidity [0%-100%]
     */
    var humidity: Int

    var code: WeatherCode

    /**
     * Cloud cover [0%-100%]
     */
    var clouds: Int

    /**
     * UV Index
     */
    var uvIndex: Int

    /**
     * Wet bulb temperature
     */
    val wetBulbTemp: Float
        get() = wetBulbTemp(this)

    /**
     * Wind Chill temperature
     */
    val windChill: Float
        get() = windChill(this)

    /**
     * Feels like temperature
     */
    val feelsLikeTemp: Float
        get() = feelsLikeTemp(this)

    /**
     * Dew point temperature
     */
    val dewPoint: Float
        get() = dewPoint(this)


    /**
     * These functions take the condition as a parameter so the interface getters can delegate to
     * them. wetBulbTemp reads condition.dewPoint, so it relies on the dewPoint getter.
     */
    companion object {

        // First computes a simple estimate, and only if that reaches 80°F does it switch to the
        // full regression. Example: 20°C is 68°F, and at 50% humidity fTI = (61 + 68 + 0 + 4.7) *
        // 0.5 = 66.85°F. That is under 80, so about 19.4°C is returned.
        private fun heatIndex(condition: WeatherCondition): Float {
            val fTemp = condition.temperature.toDouble().celsiusToFahrenheit()
            var fTI = 61.0 + fTemp + (fTemp - 68.0) * 1.2 + condition.humidity * 0.094
            fTI = fTI * 0.5
            if (fTI < 80) return fTI.fahrenheitToCelsius().toFloat()

            fTI = -42.379 + 2.04901523 * fTemp + 10.14333127 * condition.humidity -
                    0.22475541 * fTemp * condition.humidity - 0.00683783 * fTemp * fTemp -
                    0.05481717 * condition.humidity * condition.humidity +
                    0.00122874 * fTemp * fTemp * condition.humidity +
                    0.00085282 * fTemp * condition.humidity * condition.humidity -
                    0.00000199 * fTemp * fTemp * condition.humidity * condition.humidity

            if (condition.humidity < 13 && fTemp in 80.0..112.0) {
                fTI -= ((13 - condition.humidity) / 4) *
                        sqrt((17.0 - abs(fTemp - 95.0)) / 17.0)
            } else if (condition.humidity > 85 && fTemp in 80.0..87.0) {
                // Example: at 95% humidity and 82°F this adds (10 / 10.0) * (5 / 5.0) = 1°F before
                // the conversion back to Celsius.
                fTI += ((condition.humidity - 85) / 10.0) * ((87.0 - fTemp) / 5.0)
            }
            return fTI.fahrenheitToCelsius().toFloat()
        }

        // Computes gamma = a*T/(b+T) + ln(RH/100), then dew point = b*gamma/(a-gamma). At 100%
        // humidity the log term is 0, and the result equals the temperature.
        private fun dewPoint(condition: WeatherCondition): Float {
            val a = 17.625
            val b = 237.7
            var celsius = (a * condition.temperature) / (b + condition.temperature) +
                    ln(condition.humidity / 100.0)
            celsius = (b * celsius) / (a - celsius)
            return celsius.toFloat()
        }

        // Works in kelvin: dew point and temperature are shifted by 273.15 and combined with a
        // term in t. Subtracting 273.15 at the end returns Celsius. The dew point is recomputed
        // through its getter on each call.
        private fun wetBulbTemp(condition: WeatherCondition): Float {
            val d = condition.dewPoint + 273.15
            val t = condition.temperature + 273.15
            return (d - t + 2671.02 / (2954.61 / t + 2.193665 * ln(t) - 13.3448) - 273.15).toFloat()
        }

        // A reported feelsLike always wins, and only null falls through to the computed heat
        // index. Wind chill is not used here.
        private fun feelsLikeTemp(condition: WeatherCondition): Float {
            // If reported by the source...
            if (condition.feelsLike != null) return condition.feelsLike!!

            // Else heat index
            return heatIndex(condition)
        }

        // Wind speed is taken as m/s, converted to mph and raised to 0.16 before the Fahrenheit
        // formula. No cutoff is applied, so any temperature and wind speed yields a value.
        private fun windChill(condition: WeatherCondition): Float {
            val fTemp = condition.temperature.toDouble().celsiusToFahrenheit()
            val vWind = condition.windSpeed.toDouble().mpsToMph().pow(0.16)
            val fTI = 35.74 + 0.6215 * fTemp - 35.75 * vWind + 0.4275 * fTemp * vWind
            return fTI.fahrenheitToCelsius().toFloat()
        }
    }
}
