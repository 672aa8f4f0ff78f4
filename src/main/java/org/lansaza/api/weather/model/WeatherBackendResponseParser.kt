/*
 * Turns the backend's weather JSON into a WeatherResponse. Gson first maps the object onto
 * WeatherBackendResponse. The current block, the daily list and the hourly list are then copied
 * field by field into WeatherInstant, WeatherDailyForecast and WeatherHourlyForecast. Missing
 * fields get fixed defaults, and humidity, cloud cover and precipitation probability are
 * multiplied by 100 and truncated to whole percentages.
 */
package org.lansaza.api.weather.model

import com.google.gson.JsonObject
import java.io.IOException
import org.lansaza.lib.extensions.parseEnum
import org.lansaza.lib.utils.GsonHolder

object WeatherBackendResponseParser {

    /**
     * A null input throws IOException before any mapping is tried. Each of current, daily and
     * hourly may be absent, and an absent one stays null in the result.
     */
    @Throws(IOException::class)
    fun parse(data: JsonObject?): WeatherResponse {

        if (data == null) throw IOException("Backend data is null")

        // Gson binds fields by the backend model's names, and tmp.time then becomes the base for
        // the response-wide validUntil.
        val tmp = GsonHolder.gson.fromJson(
            data,
            WeatherBackendResponse::class.java,
        )

        // Keeps the response valid five minutes past the backend's response time (5 * 60 * 1000 =
        // 300000 ms).
        val validUntil = tmp.time + (5 * 60 * 1000)

        // With no current block, current stays null. Percentages come from scaling and truncation,
        // so hum 0.675 becomes 67.5 and then 67; parseEnum maps the code onto WeatherCode.
        val current = tmp.current?.let {
            WeatherInstant(
                condition = it.condition ?: "",
                windDeg = it.wDir?.toInt() ?: 0,
                windSpeed = it.wSpeed ?: 0f,
                pressure = it.press ?: 0f,
                humidity = (100f * (it.hum ?: 0f)).toInt(),
                code = parseEnum(it.code, WeatherCode::class),
                temperature = it.temp ?: Float.MIN_VALUE,
                clouds = (100f * (it.cCover ?: 0f)).toInt(),
                uvIndex = it.uv ?: 0,
                feelsLike = it.feels,
            )
        }

        // Daily entries keep the backend's order. A missing tMax or tMin becomes Float.MAX_VALUE
        // or Float.MIN_VALUE, and WeatherDailyForecast averages those two into its temperature. A
        // pProb of 0.3 becomes a rainChance of 30.
        val forecast = tmp.daily?.map {
            WeatherDailyForecast(
                condition = it.condition ?: "",
                windDeg = it.wDir?.toInt() ?: 0,
                windSpeed = it.wSpeed ?: 0f,
                pressure = it.press ?: 0f,
                humidity = (100f * (it.hum ?: 0f)).toInt(),
                code = parseEnum(it.code, WeatherCode::class),
                tempMax = it.tMax ?: Float.MAX_VALUE,
                tempMin = it.tMin ?: Float.MIN_VALUE,
                clouds = (100f * (it.cCover ?: 0f)).toInt(),
                uvIndex = it.uv ?: 0,
                rainChance = (100f * (it.pProb ?: 0f)).toInt(),
                rain = it.pAmount ?: 0f,
                feelsLike = it.feels,
            )
        }?.toTypedArray()

        // Each hourly entry keeps its own timestamp. For example, an entry at time 1000000 gets
        // validUntil 4600000.
        val hourlyForecast = tmp.hourly?.map {
            WeatherHourlyForecast(
                condition = it.condition ?: "",
                windDeg = it.wDir?.toInt() ?: 0,
                windSpeed = it.wSpeed ?: 0f,
                pressure = it.press ?: 0f,
                humidity = (100f * (it.hum ?: 0f)).toInt(),
                code = parseEnum(it.code, WeatherCode::class),
                temperature = it.temp ?: Float.MIN_VALUE,
                clouds = (100f * (it.cCover ?: 0f)).toInt(),
                uvIndex = it.uv ?: 0,
                rainChance = (100f * (it.pProb ?: 0f)).toInt(),
                rain = it.pAmount ?: 0f,
                timestamp = it.time,
                // Each hourly entry is valid for one hour
                validUntil = it.time + 3600000,
                feelsLike = it.feels,
            )
        }?.toTypedArray()

        // isSuccess is set to true here because the only failure this method handles has already
        // thrown.
        return WeatherResponse(
            validUntil = validUntil,
            isSuccess = true,
            current = current,
            forecast = forecast,
            hourlyForecast = hourlyForecast,
        )
    }
}
