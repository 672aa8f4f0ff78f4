/*
 * Downloads the met.no classic location forecast XML for the requested coordinates and turns it
 * into a WeatherResponse with current conditions, hourly forecasts and daily forecasts.
 * fetchWeather runs the HTTP call, then parseXml, then buildResponse, and sends one analytics
 * event per call that records whether it succeeded. parseXml groups the child elements of every
 * time element under that element's "to" timestamp, so several time blocks that end at the same
 * moment merge into one entry. buildResponse then walks the entries in time order. The first valid
 * entry becomes the current conditions, and each later one becomes an hourly forecast and is
 * folded into a per-day bucket.
 */
package org.lansaza.lib.weather

import android.content.Context

import java.util.Arrays
import java.util.HashMap
import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import org.apache.commons.io.IOUtils
import org.joda.time.DateTime
import org.joda.time.format.ISODateTimeFormat
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.api.weather.model.WeatherCondition
import org.lansaza.api.weather.model.WeatherDailyForecast
import org.lansaza.api.weather.model.WeatherHourlyForecast
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.http.ApiClient
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.utils.MathUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class WeatherProviderYRNO : WeatherProvider {

    /**
     * A null or empty body fails before parsing. Any exception from parseXml or buildResponse is
     * wrapped in WeatherException, and in both cases a failed analytics event is sent first. The
     * success event is sent whenever buildResponse returns, even when the response carries
     * success=false because no entry was valid.
     */
    @Throws(WeatherException::class)
    override fun fetchWeather(context: Context,
                        request: WeatherRequest
    ): WeatherResponse {
        val latitude = request.latitude
        val longitude = request.longitude
        val analytics = AnalyticsEvent(context, "provider_update")
                .setApiKey("nokey")
                .setProvider("YRNO")
                .setLocation(latitude, longitude)
        // The block configures the request to follow redirects, send a user agent and add a
        // sitename header before the body is read as a string.
        val weatherData = ApiClient
                .httpCall(context, String.format(Locale.US, URL_WEATHER, latitude, longitude)) {
                    setFollowRedirects(true)
                    setWithUserAgent(true)
                    addHeader("sitename", "https://app-homepage.example")
                }.fetchString()

        if (weatherData.isNullOrEmpty()) {
            analytics.setSuccess(false).send()
            throw WeatherException("Unable to download weather data")
        }

        try {
            val entries = parseXml(weatherData)
            return buildResponse(context, entries).also {
                analytics.setSuccess(true).send()
            }
        } catch (e: Exception) {
            analytics.setSuccess(false).send()
            throw WeatherException(e)
        }
    }

    companion object {
        private const val URL_WEATHER = "https://api.met.no/weatherapi/locationforecast/2.0/classic?lat=%s&lon=%s"

        // Maps a met.no symbol number to a weather code
        private fun mapStateCode(code: Int) = when (code) {
            1, 16 -> WeatherCode.CLEAR
            2, 3, 17 -> WeatherCode.PARTLY_CLOUDY
            4 -> WeatherCode.CLOUDY
            5, 18, 41 -> WeatherCode.SCATTERED_SHOWERS
            6, 26, 30 -> WeatherCode.ISOLATED_THUNDERSTORMS
            7, 12, 32, 42, 43, 47, 48 -> WeatherCode.SLEET
            8, 19, 28, 44, 45 -> WeatherCode.SCATTERED_SNOW_SHOWERS
            9, 24, 40, 46 -> WeatherCode.DRIZZLE
            10 -> WeatherCode.SHOWERS
            11 -> WeatherCode.THUNDERSHOWERS
            22, 25 -> WeatherCode.ISOLATED_THUNDERSHOWERS
            15 -> WeatherCode.FOGGY
            20, 23, 27, 31 -> WeatherCode.MIXED_RAIN_SLEET
            21 -> WeatherCode.SCATTERED_SNOW_SHOWERS
            29 -> WeatherCode.MIXED_RAIN_SNOW
            13, 14, 33, 49 -> WeatherCode.SNOW
            34, 50 -> WeatherCode.SNOW_SHOWERS
            else -> WeatherCode.NOT_AVAILABLE
        }

        /**
         * Each time element starts or resumes the entry keyed by its raw "to" string, and every
         * following child element writes into that entry until the next time element. Elements
         * before the first time element are ignored because hourlyEntry is still null. A field is
         * written only while it still holds its initial value, so the first block that supplies it
         * wins. For example, a zero-length block carrying temperature and a six-hour block
         * carrying minTemperature, both ending at the same time, combine into one entry.
         */
        @Throws(Exception::class)
        private fun parseXml(data: String): Array<YRNOHourlyEntry> {

            val df = ISODateTimeFormat.dateTimeParser()
            val hourlyEntries = HashMap<String, YRNOHourlyEntry>()
            var hourlyEntry: YRNOHourlyEntry? = null

            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(IOUtils.toInputStream(data, "UTF-8"), "UTF-8")

            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    val elementName = parser.name
                    if ("time" == elementName) {
                        // The map key is the attribute text itself, so the same instant written
                        // with two different offsets produces two separate entries.
                        val timeStr = parser.getAttributeValue(null, "to")
                        val timeDf = df.parseDateTime(timeStr)
                        hourlyEntry = if (hourlyEntries.containsKey(timeStr)) {
                            hourlyEntries[timeStr]
                        } else {
                            YRNOHourlyEntry(timeDf).also {
                                hourlyEntries[timeStr] = it
                            }

                        }
                    }
                    if (hourlyEntry != null) {
                        when (elementName) {
                            "temperature" -> {
                                // Zero doubles as "unset" for these fields, so a reading of
                                // exactly 0 can still be replaced. With precipitation 0 in one
                                // block and 0.4 in a later block ending at the same time, rain
                                // ends up as 0.4.
                                if (hourlyEntry.temp == Float.MIN_VALUE) {
                                    hourlyEntry.temp = parser.getAttributeValue(null, "value").toFloatOrNull() ?: 0.0f
                                }
                            }
                            "minTemperature" -> if (hourlyEntry.tempMin == Float.MIN_VALUE) hourlyEntry.tempMin = parser.getAttributeValue(null, "value").toFloatOrNull() ?: Float.MAX_VALUE
                            "maxTemperature" -> if (hourlyEntry.tempMax == Float.MAX_VALUE) hourlyEntry.tempMax = parser.getAttributeValue(null, "value").toFloatOrNull() ?: Float.MIN_VALUE
                            "humidity" -> if (hourlyEntry.humidity == 0F) hourlyEntry.humidity = parser.getAttributeValue(null, "value").toFloatOrNull() ?: 0.0f
                            "pressure" -> if (hourlyEntry.pressure == 0F) hourlyEntry.pressure = parser.getAttributeValue(null, "value").toFloatOrNull() ?: 0.0f
                            "windSpeed" -> if (hourlyEntry.windSpeed == 0F) hourlyEntry.windSpeed = parser.getAttributeValue(null, "mps").toFloatOrNull() ?: 0.0f
                            "windDirection" -> if (hourlyEntry.windDeg == 0F) hourlyEntry.windDeg = parser.getAttributeValue(null, "deg").toFloatOrNull() ?: 0.0f
                            "symbol" -> hourlyEntry.addStateCode(parser.getAttributeValue(null, "number").toIntOrNull() ?: WeatherCode.NOT_AVAILABLE.code)
                            "precipitation" -> if (hourlyEntry.rain == 0F) hourlyEntry.rain = parser.getAttributeValue(null, "value").toFloatOrNull() ?: 0.0f
                            "cloudiness" -> {
                                if (hourlyEntry.clouds == 0F) hourlyEntry.clouds = parser.getAttributeValue(null, "percent").toFloatOrNull() ?: 0.0f
                            }
                        }
                    }
                }
                event = parser.next()
            }
            // Sorting uses compareTo on dateTime, so the HashMap's iteration order does not reach
            // buildResponse.
            return hourlyEntries.values.toTypedArray<YRNOHourlyEntry>().also {
                Arrays.sort(it)
            }
        }

        /**
         * Entries must arrive sorted by time, because day boundaries are found by comparing each
         * valid entry with the previous one. The variable n counts how many entries the current
         * day bucket already holds, and pressure, wind, humidity and clouds are kept as running
         * means. For pressures 1000, 1010 and 1020, the bucket holds 1000, then (1000*1+1010)/2 =
         * 1005, then (1005*2+1020)/3 = 1010.
         */
        private fun buildResponse(ctx: Context, entries: Array<YRNOHourlyEntry>): WeatherResponse {
            var dailyEntry: YRNOHourlyEntry? = null
            var current: WeatherInstant? = null
            var dailyStats: WeatherDailyForecast? = null
            val stateCodes = mutableListOf<Int>()
            val hourly = mutableListOf<WeatherHourlyForecast>()
            val daily = mutableListOf<WeatherDailyForecast>()
            var tempMin = Float.MAX_VALUE
            var tempMax = Float.MIN_VALUE
            var currentHour: WeatherHourlyForecast? = null
            var n = 1
            for (entry in entries) {
                if (entry.hasValidData()) {
                    // The first valid entry holds the current conditions
                    if (current == null) {
                        current = WeatherInstant()
                        entry.fillCondition(ctx, current)
                        current.temperature = entry.temp
                        // dailyStats is still null at this point, so the next valid entry always
                        // opens the first day bucket. The current entry's own values are counted
                        // in no day.
                        dailyEntry = entry
                    } else {
                        val hc = WeatherHourlyForecast()
                        entry.fillCondition(ctx, hc)
                        hc.temperature = entry.temp
                        hc.rain = entry.rain
                        hc.clouds = entry.clouds.toInt()
                        hc.timestamp = entry.dateTime.millis
                        // The previous hour ends where this one starts; this one lasts an hour
                        // until the next one comes.
                        if (currentHour != null) {
                            // This closes the previous hourly forecast at this entry's start,
                            // replacing its default one-hour window.
                            currentHour.validUntil = hc.timestamp
                        }
                        // one hour in milliseconds
                        hc.validUntil = entry.dateTime.millis + 3600000
                        hourly.add(hc)
                        // The entry joins the current day only if it shares the local date
                        // with the previous valid entry and a day bucket already exists. Otherwise
                        // a new day is started.
                        if (dailyEntry!!.dateTime.toLocalDate() == entry.dateTime.toLocalDate() && dailyStats != null) {
                            stateCodes.addAll(entry.stateCodes)
                            tempMin = min(tempMin, entry.temp)
                            tempMax = max(tempMax, entry.temp)
                            if (entry.hasTempMin() && entry.hasTempMax()) {
                                // When the entry supplies both bounds, the day's min and max
                                // become running means of the supplied bounds. Otherwise they fall
                                // back to the extremes of the plain temperatures seen so far in
                                // the day.
                                dailyStats.tempMin = (dailyStats.tempMin * n + entry.tempMin) / (n + 1)
                                dailyStats.tempMax = (dailyStats.tempMax * n + entry.tempMax) / (n + 1)
                            } else {
                                /* obtain min and max from temp values */
                                dailyStats.tempMin = tempMin
                                dailyStats.tempMax = tempMax
                            }
                            dailyStats.pressure = (dailyStats.pressure * n + entry.pressure) / (n+1)
                            dailyStats.windSpeed = (dailyStats.windSpeed * n + entry.windSpeed) / (n+1)
                            dailyStats.windDeg = (((dailyStats.windDeg * n) + entry.windDeg) / (n+1)).toInt()
                            dailyStats.humidity = (((dailyStats.humidity * n) + entry.humidity) / (n+1)).toInt()
                            // Rain is summed over the day rather than averaged.
                            dailyStats.rain = dailyStats.rain + entry.rain
                            dailyStats.clouds = (((dailyStats.clouds * n) + entry.clouds) / (n+1)).toInt()
                            // The day's code is recomputed on every merge as the mode of all
                            // symbol codes gathered for that day.
                            val code = mapStateCode(MathUtils.mode(stateCodes))
                            dailyStats.code = code
                            dailyStats.condition = WeatherUtils.translateWeatherCode(ctx, code)
                            n++
                        } else {
                            // A new bucket starts with n = 1 and takes wind, humidity, pressure
                            // and the code from this entry through fillCondition. Rain, clouds and
                            // the temperature bounds are set directly.
                            n = 1
                            dailyStats = WeatherDailyForecast()
                            stateCodes.clear()
                            daily.add(dailyStats)
                            tempMin = entry.temp
                            tempMax = entry.temp
                            entry.fillCondition(ctx, dailyStats)
                            stateCodes.addAll(entry.stateCodes)
                            dailyStats.tempMin = if (entry.hasTempMin()) entry.tempMin else tempMin
                            dailyStats.tempMax = if (entry.hasTempMax()) entry.tempMax else tempMax
                            dailyStats.rain = entry.rain
                            dailyStats.clouds = entry.clouds.toInt()
                        }
                        // dailyEntry always holds the previous valid entry, so the date comparison
                        // is between consecutive valid entries.
                        dailyEntry = entry
                        currentHour = hc
                    }
                }
            }

            // With no valid entry, an empty WeatherInstant is returned with success=false and
            // empty forecast arrays.
            val res = WeatherResponse.Builder(current ?: WeatherInstant())
                    .setForecast(daily.toTypedArray())
                    .setHourlyForecast(hourly.toTypedArray())
                    .setSuccess(current != null)
                    .build()
            return res
        }
    }


    /**
     * This class accumulates one timestamp's values while parsing. temp starts at Float.MIN_VALUE,
     * which marks it unset; tempMin uses Float.MIN_VALUE and tempMax uses Float.MAX_VALUE as their
     * unset markers. Every other number uses 0.
     */
    private class YRNOHourlyEntry(val dateTime: DateTime) : Comparable<YRNOHourlyEntry> {

        var temp = Float.MIN_VALUE
        var tempMin = Float.MIN_VALUE
        var tempMax = Float.MAX_VALUE
        var humidity = 0F
        var pressure = 0F
        var windSpeed = 0F
        var windDeg = 0F
        var rain = 0F
        var clouds = 0F
        val stateCodes = ArrayList<Int>()

        fun addStateCode(code: Int) {
            stateCodes.add(code)
        }

        /**
         * An entry counts as valid only with a temperature and at least one symbol code other than
         * NOT_AVAILABLE. Entries without a temperature are skipped entirely by buildResponse.
         */
        fun hasValidData() = temp != Float.MIN_VALUE &&
                stateCodes.isNotEmpty() &&
                stateCodes.any { it != WeatherCode.NOT_AVAILABLE.code }

        /**
         * Ordering is by dateTime alone, which is what Arrays.sort in parseXml relies on.
         */
        override fun compareTo(other: YRNOHourlyEntry) = dateTime.compareTo(other.dateTime)

        /**
         * The code comes from the mode of all symbol codes this entry collected. Temperature, rain
         * and clouds are not set here, so callers assign them separately.
         */
        fun fillCondition(context: Context, cond: WeatherCondition) {
            val code = mapStateCode(MathUtils.mode(stateCodes))
            cond.windDeg = windDeg.toInt()
            cond.windSpeed = windSpeed
            cond.humidity = humidity.toInt()
            cond.pressure = pressure
            cond.code = code
            cond.condition = WeatherUtils.translateWeatherCode(context, code)
        }

        fun hasTempMin() = tempMin != Float.MIN_VALUE
        fun hasTempMax() = tempMax != Float.MAX_VALUE

    }
}
