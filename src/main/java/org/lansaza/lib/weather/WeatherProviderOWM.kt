/*
 * Downloads current conditions, a daily forecast and a three-hour-step forecast from
 * OpenWeatherMap and turns them into one WeatherResponse. The public fetchWeather resets one
 * RemoteConfigData key set and passes it to the private fetchWeather for all three requests in
 * turn, so key changes made during one request carry into the next. Each JSON body is parsed by
 * instant, dailyForecasts or hourlyForecasts, and each of these maps condition ids through
 * toWeatherCode. Hourly rain is then added onto the daily entries for later days. A failed
 * download or a missing required JSON field ends in WeatherException.
 */
package org.lansaza.lib.weather

import android.content.Context
import java.io.IOException
import java.util.Locale
import org.apache.commons.lang3.StringUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.json.JSONException
import org.json.JSONObject
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.api.weather.model.WeatherCode.*
import org.lansaza.api.weather.model.WeatherDailyForecast
import org.lansaza.api.weather.model.WeatherHourlyForecast
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.remoteconfig.RemoteConfigData

class WeatherProviderOWM : WeatherProvider {

    /**
     * Sends one OWM request, rotating API keys as needed, and returns the parsed body or null.
     * Status 401 or 429 moves on to whatever key consumeValue returns. Any other HTTP error, an
     * OWM "cod" other than 200, an IOException or a JSONException sends a failure event and stops
     * the loop, without trying another key.
     */
    private fun fetchWeather(ctx: Context, uri: String, keys: RemoteConfigData): JSONObject? {
        // Goes up by one each time the request builder block runs, so the attempts in one call are
        // labelled K00, K01 and so on. It starts again at 0 for each of the three requests.
        var counter = 0
        var data: JSONObject? = null
        var apiKey: String? = keys.peekValue()
        // If peekValue gives null, no request is made and the method returns null.
        while (apiKey != null) {
            val event = AnalyticsEvent(ctx, "provider_update")
                    .setProvider("OpenWeatherMap")
                    .setGroup(keys.groupId)
                    .setLabel(apiKey, keys.groupId)
            try {
                // The real key is added as the APPID parameter. Every URL already has a '?' query,
                // so '&' is the right separator. A null result from execute becomes an IOException
                // and is handled by the catch below.
                val call = ApiClient.httpCall(ctx, String.format("%s&APPID=%s", uri, apiKey)) {
                    // Numbered key placeholder instead of the real key
                    setPayload(String.format(Locale.US, "%s&APPID=K%02d", uri, counter++))
                    setCacheMinFresh(5)
                    setCacheMaxAge(5)
                }.execute() ?: throw IOException("Invalid response from service")
                call.use { response ->
                    response.body?.use { body ->
                        if (response.code == 401 || response.code == 429) {
                            event.setSuccess(false).send()
                            // The value that consumeValue returns becomes the next key. The
                            // boolean tells it whether the status was 401 rather than 429. A null
                            // return ends the loop with data still null.
                            apiKey = keys.consumeValue(response.code == 401)
                        } else if (!response.isSuccessful) {
                            // This is caught at the IOException handler below, so a server error
                            // is logged and the loop stops without another key.
                            throw IOException("Invalid response: " + response.code)
                        } else {
                            val dataString = body.string()
                            data = JSONObject(dataString)
                            // optInt coerces a numeric string, so "200" passes too. A body with no
                            // "cod" gives 0 and is rejected.
                            val owmCode = data!!.optInt("cod", 0)
                            if (owmCode != 200) {
                                // Clearing data here means the final return cannot hand back a
                                // body that was just rejected.
                                data = null
                                throw IOException("Good HTTP response, invalid OWM code: $owmCode")
                            }
                            event.setSuccess(true).send()
                            return data
                        }
                    }
                }
            } catch (e: IOException) {
                AppLog.warnWithCause(TAG, "Failed to parse weather", e)
                event.setSuccess(false).send()
                // Setting the key to null ends the while loop, so an error that is not about the
                // key is never retried.
                apiKey = null
            } catch (e: JSONException) {
                AppLog.warnWithCause(TAG, "Failed to parse weather", e)
                event.setSuccess(false).send()
                apiKey = null
            }
        }
        // data is null at this point on every path, because success returns from inside the loop.
        return data
    }

    /**
     * Locale.US keeps a dot as the decimal separator, for example 48.85 and not 48,85. The %s
     * slots are filled in order: latitude, longitude, then lang.
     */
    private fun formatUrl(format: String, request: WeatherRequest): String {
        return String.format(Locale.US, format, request.latitude, request.longitude, request.lang)
    }

    @Throws(WeatherException::class)
    override fun fetchWeather(context: Context, request: WeatherRequest): WeatherResponse {
        val keys = WeatherProviderOWMKeys.getKeys()
        // Reset runs once per refresh, before the first of the three requests that share this key
        // set.
        keys.reset()
        val weatherData = this.fetchWeather(context, formatUrl(URL_WEATHER, request), keys)
        val forecastData = this.fetchWeather(context, formatUrl(URL_FORECAST, request), keys)
        val hourlyData = this.fetchWeather(context, formatUrl(URL_HOURLY, request), keys)
        // All three requests are made even if an earlier one failed. Any single null then fails
        // the whole refresh.
        if (weatherData == null || forecastData == null || hourlyData == null) {
            throw WeatherException("Unable to download weather data")
        }

        val stationId = weatherData.optString("name", "")
        val instant = instant(weatherData)
        val dailyForecasts = dailyForecasts(forecastData)
        val hourlyForecasts = hourlyForecasts(hourlyData)
        val todayDate = DateTime(DateTimeZone.UTC)
        for (hourly in hourlyForecasts) {
            val forecastDate = DateTime(hourly.timestamp, DateTimeZone.UTC)
            // daysBetween counts only whole 24-hour periods in UTC. If it is now 10:00 and a
            // forecast is for 09:00 two days later, that is 47 hours, so dayInc is 1.
            val dayInc = Days.daysBetween(todayDate, forecastDate).days
            // We have an upcoming forecast for a day that hasn't happened yet
            if (dayInc in 1..(dailyForecasts.size - 1)) {
                // dayInc is used directly as the index, which treats daily entry 0 as today.
                // Entries less than 24 hours ahead, and entries past the last index, are skipped.
                // With 14 daily entries, only dayInc 1 to 13 are used.
                val daily = dailyForecasts[dayInc]
                // Daily rain starts at 0f, so the result is the sum of the three-hour amounts that
                // fall into that day.
                daily.rain += hourly.rain
            }
        }

        return WeatherResponse.Builder(instant)
                .setStationId(stationId)
                .setForecast(dailyForecasts)
                .setHourlyForecast(hourlyForecasts)
                .setSuccess(true)
                .setValidUntil(System.currentTimeMillis() + 15 * 60 * 1000)
                .build()
    }

    companion object {
        private val TAG = AppLog.tagFor(WeatherProviderOWM::class.java)
        /**
         * cnt=14 asks for up to 14 daily entries. That sets the upper bound used when hourly rain
         * is merged.
         */
        private const val URL_FORECAST = "https://api.openweathermap.org/data/2.5/forecast/daily?mode=json&lat=%s&lon=%s&units=metric&lang=%s&cnt=14"
        private const val URL_HOURLY = "https://api.openweathermap.org/data/2.5/forecast?mode=json&lat=%s&lon=%s&units=metric&lang=%s"
        private const val URL_WEATHER = "https://api.openweathermap.org/data/2.5/weather?mode=json&lat=%s&lon=%s&units=metric&lang=%s"

        @Throws(WeatherException::class)
        private fun dailyForecasts(data: JSONObject): Array<WeatherDailyForecast> {
            val forecasts = mutableListOf<WeatherDailyForecast>()

            try {
                val forecastArray = data.getJSONArray("list")

                for (i in 0 until forecastArray.length()) {
                    val dayForecast = forecastArray.getJSONObject(i)
                    val weather: JSONObject = dayForecast.getJSONArray("weather").getJSONObject(0)
                    val temp: JSONObject = dayForecast.getJSONObject("temp")

                    var txt = weather.getString("description")
                    // If StringUtils.isEmpty holds for the description, the "main" field is used instead.
                    if (StringUtils.isEmpty(txt)) {
                        txt = weather.getString("main")
                    }

                    // optInt truncates the wind speed, so 3.7 becomes 3. clouds is -1 when absent
                    // and pressure is 0 when absent.
                    val forecast = WeatherDailyForecast(
                            condition = txt,
                            windDeg = dayForecast.optInt("deg", 0),
                            windSpeed = dayForecast.optInt("speed", 0).toFloat(),
                            pressure = dayForecast.optInt("pressure").toFloat(),
                            humidity = dayForecast.optInt("humidity"),
                            code = toWeatherCode(weather.optInt("id", 0)),
                            tempMax = temp.getDouble("max").toFloat(),
                            tempMin = temp.getDouble("min").toFloat(),
                            rainChance = 0,
                            // Rain is summed from the hourly forecasts later
                            rain = 0f,
                            clouds = dayForecast.optInt("clouds", -1),
                            0)
                    forecasts.add(forecast)
                }
            } catch (ex: JSONException) {
                throw WeatherException(ex)
            }

            return forecasts.toTypedArray()
        }

        @Throws(WeatherException::class)
        private fun hourlyForecasts(data: JSONObject): Array<WeatherHourlyForecast> {
            val forecasts = mutableListOf<WeatherHourlyForecast>()

            try {
                val forecastArray = data.getJSONArray("list")

                for (i in 0 until forecastArray.length()) {
                    val dayForecast = forecastArray.getJSONObject(i)
                    val weather: JSONObject = dayForecast.getJSONArray("weather").getJSONObject(0)
                    val rain = dayForecast.optJSONObject("rain")
                    val main: JSONObject = dayForecast.getJSONObject("main")
                    val wind: JSONObject? = dayForecast.optJSONObject("wind")


                    // "dt" is in seconds, and Joda expects milliseconds.
                    val time = dayForecast.getLong("dt") * 1000
                    var desc = weather.getString("description")
                    if (StringUtils.isEmpty(desc)) {
                        desc = weather.getString("main")
                    }

                    // The timestamp is cut down to the hour, and validUntil is three hours later,
                    // also cut to the hour. For example, 10:30 UTC gives 10:00 and 13:00.
                    // rainChance is only 50 or 0, depending on whether the "3h" rain amount is
                    // above zero.
                    val forecast = WeatherHourlyForecast(
                            condition = desc,
                            windDeg = wind?.optInt("deg", 0) ?: 0,
                            windSpeed = wind?.optInt("speed", 0)?.toFloat() ?: 0f,
                            pressure = main.optInt("pressure").toFloat(),
                            humidity = main.optInt("humidity"),
                            code = toWeatherCode(weather.optInt("id", 0)),
                            temperature = main.getDouble("temp").toFloat(),
                            timestamp = DateTime(time, DateTimeZone.UTC).withMinuteOfHour(0).withSecondOfMinute(0).millis,
                            validUntil = DateTime(time, DateTimeZone.UTC).plusHours(3).withMinuteOfHour(0).withSecondOfMinute(0).millis,
                            rainChance = rain?.let { if (it.optDouble("3h", 0.0).toFloat() > 0) 50 else 0 } ?: 0,
                            rain = rain?.optDouble("3h", 0.0)?.toFloat() ?: 0f,
                            clouds = dayForecast.optJSONObject("clouds")?.optInt("all", -1) ?: -1,
                            0)
                    forecasts.add(forecast)
                }
            } catch (ex: JSONException) {
                throw WeatherException(ex)
            }

            return forecasts.toTypedArray()
        }

        @Throws(WeatherException::class)
        private fun instant(data: JSONObject): WeatherInstant {
            try {
                val weather: JSONObject = data.getJSONArray("weather").getJSONObject(0)
                val main: JSONObject = data.getJSONObject("main")
                val wind: JSONObject? = data.optJSONObject("wind")

                val txt = weather.getString("description")
                // Same fallback as the forecasts: "main" is used when StringUtils.isEmpty holds for the
                // description.
                val desc = if (StringUtils.isEmpty(txt)) weather.getString("main") else txt


                return WeatherInstant(
                        condition = desc,
                        windDeg = wind?.optInt("deg", 0) ?: 0,
                        windSpeed = wind?.optInt("speed", 0)?.toFloat() ?: 0f,
                        pressure = main.optInt("pressure").toFloat(),
                        humidity = main.optInt("humidity"),
                        code = toWeatherCode(weather.optInt("id", 0)),
                        temperature = main.getDouble("temp").toFloat(),
                        clouds = data.optJSONObject("clouds")?.optInt("all", -1) ?: -1,
                        0
                )
            } catch (ex: JSONException) {
                throw WeatherException(ex)
            }

        }

        /**
         * Maps OWM condition ids onto WeatherCode. Any id that is not listed, including the
         * default 0 used when "id" is missing, gives NOT_AVAILABLE. Note that 903 maps to CLEAR,
         * just like 800.
         */
        private fun toWeatherCode(code: Int): WeatherCode {
            return when (code) {
                200, 201, 202, 210, 211, 221, 230, 231, 232 -> THUNDERSTORMS
                212 -> SEVERE_THUNDERSTORMS
                300, 301, 302, 310, 311, 312, 313, 315 -> DRIZZLE
                314 -> FREEZING_DRIZZLE
                500, 501, 520 -> SHOWERS
                502, 503, 504, 521, 522 -> HEAVY_SHOWERS
                511 -> FREEZING_RAIN
                531 -> SCATTERED_SHOWERS
                600, 601, 620 -> SNOW
                602, 622 -> HEAVY_SNOW
                611 -> SLEET
                615, 616 -> MIXED_RAIN_SNOW
                621 -> SNOW_SHOWERS
                701, 741 -> FOGGY
                711 -> HAZE
                721 -> SMOKY
                761 -> DUST
                800 -> CLEAR
                801 -> PARTLY_CLOUDY
                802 -> MOSTLY_CLOUDY
                803, 804 -> CLOUDY
                900 -> TORNADO
                901 -> TROPICAL_STORM
                902 -> HURRICANE
                903 -> CLEAR
                905 -> WINDY
                906 -> HAIL
                else -> NOT_AVAILABLE
            }
        }
    }
}
