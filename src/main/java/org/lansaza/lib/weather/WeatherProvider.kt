/*
 * Defines the one call each weather source implements, and a factory that loads the implementation
 * for a WeatherSource by class name from this package.
 */
package org.lansaza.lib.weather

import android.content.Context
import java.util.Locale
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.lib.options.WeatherSource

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

    companion object {
        private const val PACKAGE = "org.lansaza.lib.weather."

        /**
         * Returns the provider of [source]: OWM and YRNO are asked directly, the others through
         * the backend that proxies them. The provider classes are looked up by name.
         *
         * @throws WeatherException when the provider class is not in this build
         */
        @JvmStatic
        @Throws(WeatherException::class)
        fun forSource(source: WeatherSource): WeatherProvider = try {
            // Lowercasing with Locale.ROOT keeps the name free of locale rules, such as the
            // Turkish dotless i.
            when (source) {
                // The class needs an accessible no-argument constructor; the backend class instead
                // needs one that takes a String.
                WeatherSource.OWM -> Class.forName(PACKAGE + "WeatherProviderOWM")
                    .getDeclaredConstructor().newInstance()
                WeatherSource.YRNO -> Class.forName(PACKAGE + "WeatherProviderYRNO")
                    .getDeclaredConstructor().newInstance()
                else -> Class.forName(PACKAGE + "WeatherProviderBackend")
                    .getDeclaredConstructor(String::class.java)
                    .newInstance(source.name.lowercase(Locale.ROOT))
            } as WeatherProvider
        } catch (e: ReflectiveOperationException) {
            // This covers a missing class or constructor and an exception thrown inside the
            // constructor; all reach the caller as WeatherException.
            throw WeatherException(e)
        }
    }
}
