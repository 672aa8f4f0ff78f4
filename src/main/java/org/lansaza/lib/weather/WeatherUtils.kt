package org.lansaza.lib.weather

import android.content.Context
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.lib.utils.EnumLabels

/**
 * Helpers shared by the weather providers.
 */
object WeatherUtils {

    /** Returns the text shown for [code] in the app's language. */
    @JvmStatic
    fun translateWeatherCode(context: Context, code: WeatherCode): String =
        EnumLabels.getLabel(context, code)
}
