/*
 * Fetches the current weather for a latitude and longitude from the weather.gov API and turns it
 * into a WeatherResponse. fetchWeather first looks up the point to get a forecast grid. It then
 * downloads two documents from URLs that the lookup returns: a period forecast and raw grid data.
 * parseGridData regroups the grid data by time interval, and parseForecastPeriod reads the first
 * forecast period, taking humidity from that interval map. An analytics event reports success or
 * failure before the call returns or throws.
 */
package org.lansaza.lib.weather

import android.content.Context

import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DurationFieldType
import org.joda.time.Interval
import org.lansaza.api.weather.model.WeatherCode
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.api.weather.model.WeatherResponse
import org.lansaza.http.ApiClient
import org.lansaza.lib.AppLog
import org.lansaza.lib.analytics.AnalyticsEvent
import org.lansaza.lib.extensions.compassRoseToDegrees
import org.lansaza.lib.extensions.fahrenheitToCelsius
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.mphToMps
import org.lansaza.lib.utils.getMember
import org.lansaza.lib.utils.getObject

public class WeatherProviderWeatherGov : WeatherProvider {

    /**
     * Looks up one grid property for the time now plus offsetHours, using the map that
     * parseGridData builds. It returns null when no interval covers that time or when the matching
     * interval has no such property.
     */
    private fun findForecastValue(
        forecastGridMap: HashMap<Interval, JsonObject>,
        valueKey: String,
        offsetHours: Int
    ): JsonElement? {
        val datetime = DateTime().withFieldAdded(DurationFieldType.hours(), offsetHours)
        // Joda's Interval.contains counts the start as inside and the end as outside. If several
        // intervals contain the time, the first one that HashMap iteration yields is used, and
        // that order is not defined.
        val forecastInterval = forecastGridMap.keys.find { it.contains(datetime) }
        return forecastInterval?.let { forecastGridMap[forecastInterval]?.getMember(valueKey) }
    }

    /**
     * Builds the current weather from the first forecast period only. A missing field or an empty
     * periods array throws here, and fetchWeather turns that into a WeatherException.
     */
    private fun parseForecastPeriod(
        forecastData: JsonObject,
        forecastGridMap: HashMap<Interval, JsonObject>
    ): WeatherInstant {
        val periods = forecastData.getAsJsonObject("properties").getAsJsonArray("periods")
        val period1 = periods.first().asJsonObject
        val currentWeather = WeatherInstant()
        val icon = period1.get("icon").asString
        currentWeather.code = iconToWeatherCode(icon)
        val shortForecast = period1.get("shortForecast").asString
        currentWeather.condition = shortForecast
        val temperature = period1.get("temperature").asFloat
        // The forecast temperature is treated as Fahrenheit and stored as Celsius.
        currentWeather.temperature = temperature.fahrenheitToCelsius()
        val windDirection = period1.get("windDirection").asString
        currentWeather.windDeg = windDirection.compassRoseToDegrees()
        val windSpeed = period1.get("windSpeed").asString
        currentWeather.windSpeed = parseWindSpeed(windSpeed)
        // The period forecast has no humidity field, so humidity comes from the grid interval that
        // covers the current time. It falls back to 0 when no interval covers it.
        val humidity = findForecastValue(forecastGridMap, "relativeHumidity", 0)
        currentWeather.humidity = humidity?.asInt ?: 0
        return currentWeather
    }

    /**
     * Turns the per-property value lists into one JsonObject per interval, keyed by property name.
     * For example, two properties whose entries share a validTime end up as two members of the
     * same object. Properties that are not objects or have no "values" member are skipped.
     */
    private fun parseGridData(data: JsonObject): HashMap<Interval, JsonObject> {
        val forecastGridMap = hashMapOf<Interval, JsonObject>()

        data.getObject("properties")
            ?.entrySet()
            ?.filter { it.value is JsonObject }
            ?.filter { (it.value as JsonObject).has("values") }
            ?.forEach { entry ->
                val valuesData = entry.value.asJsonObject
                // Entries without a validTime are dropped, because they cannot be placed on an
                // interval.
                val values = valuesData
                    .get("values").asJsonArray
                    .map { it.asJsonObject }
                    .filter { it.has("validTime") }

                values.forEach { value ->
                    val forecastInterval = Interval.parse(value.get("validTime").asString)
                    // Intervals are equal only when their start, end and chronology match.
                    // Overlapping intervals with different bounds stay as separate keys.
                    val forecastData = forecastGridMap.getOrPut(forecastInterval) { JsonObject() }
                    forecastData.add(entry.key, value.get("value"))
                }
            }

        return forecastGridMap
    }

    /**
     * Maps an icon URL to a WeatherCode. For example, "a/b/skc?x=1" becomes "skc", which maps to
     * FAIR. A string with no "/" is left unchanged, and any name not listed gives NOT_AVAILABLE.
     */
    private fun iconToWeatherCode(icon: String): WeatherCode {
        // Icon name is the last path segment of the icon URL, without the query
        return when (icon.replace(".*/([^?]*).*".toRegex(), "$1")) {
            "tsra_sct", "tsra_hi", "tsra" -> WeatherCode.THUNDERSTORMS
            "tornado" -> WeatherCode.TORNADO
            "snow_sleet" -> WeatherCode.MIXED_SNOW_SLEET
            "wind_bkn" -> WeatherCode.MOSTLY_CLOUDY
            "wind_few" -> WeatherCode.PARTLY_CLOUDY
            "wind_ovc" -> WeatherCode.CLOUDY
            "wind_sct" -> WeatherCode.PARTLY_CLOUDY
            "wind_skc" -> WeatherCode.WINDY
            "rain_showers" -> WeatherCode.SHOWERS
            "blizzard" -> WeatherCode.HEAVY_SNOW
            "rain_fzra" -> WeatherCode.FREEZING_RAIN
            "rain_snow" -> WeatherCode.MIXED_RAIN_SNOW
            "tropical_storm" -> WeatherCode.TROPICAL_STORM
            "rain_sleet" -> WeatherCode.SLEET
            "snow_fzra" -> WeatherCode.SNOW_FLURRIES
            "bkn" -> WeatherCode.MOSTLY_CLOUDY
            "few" -> WeatherCode.PARTLY_CLOUDY
            "fog" -> WeatherCode.FOGGY
            "hot" -> WeatherCode.FAIR
            "ovc" -> WeatherCode.CLOUDY
            "sct" -> WeatherCode.PARTLY_CLOUDY
            "skc" -> WeatherCode.FAIR
            "cold" -> WeatherCode.FAIR
            "dust" -> WeatherCode.DUST
            "fzra" -> WeatherCode.FREEZING_DRIZZLE
            "haze" -> WeatherCode.HAZE
            "rain" -> WeatherCode.DRIZZLE
            "snow" -> WeatherCode.SNOW
            "sleet" -> WeatherCode.SLEET
            "smoke" -> WeatherCode.SMOKY
            "hurricane" -> WeatherCode.HURRICANE
            "rain_showers_hi" -> WeatherCode.HEAVY_SHOWERS
            else -> WeatherCode.NOT_AVAILABLE
        }
    }

    /**
     * Takes the first space-separated token as miles per hour. For example, "10 mph" gives 10 and
     * "5 to 10 mph" gives 5, each converted to metres per second. Text that cannot be parsed is
     * logged and gives 0.
     */
    private fun parseWindSpeed(speed: String): Float {
        return try {
            speed.split(" ").first().toDouble().mphToMps().toFloat()
        } catch (e: Exception) {
            AppLog.warn(this.logTag(), "Cannot parse wind speed: $speed")
            0f
        }
    }

    /**
     * Every failure is reported as a WeatherException. Before throwing, the analytics event is
     * sent with success set to false.
     */
    @Throws(WeatherException::class)
    override fun fetchWeather(context: Context, request: WeatherRequest): WeatherResponse {
        val event = AnalyticsEvent(context, "provider_update")
            .setCategory("app")
            .setLabel("WeatherGov")
            .setLocation(request.latitude, request.longitude)

        val foundWeatherLocation = ApiClient.newClient(
            context,
            WGOV_URI_POINTS.format(Locale.US, request.latitude, request.longitude)
        ).fetchJson()
        // A null body, or a body with no properties member, is treated as a location the service
        // does not cover.
        if (foundWeatherLocation == null || !foundWeatherLocation.has("properties")) {
            event.setSuccess(false).send()
            throw WeatherException("Weather location not found, Weather.GOV supports U.S. only")
        }

        try {
            val locationData = foundWeatherLocation.getAsJsonObject("properties")
            // Builds the station id from gridId, gridX and gridY, for example "ABC/10,20".
            val gridPoints = locationData.let {
                val gridId = it.get("gridId").asString
                val gridX = it.get("gridX").asInt
                val gridY = it.get("gridY").asInt
                "$gridId/$gridX,$gridY"
            }
            val forecastUrl = locationData.get("forecast").asString
            val forecastGridUrl = locationData.get("forecastGridData").asString

            // A null body makes the !! operator throw, and the catch below turns that into a
            // WeatherException.
            val forecast = ApiClient.newClient(context, forecastUrl!!).fetchJson()!!
            val forecastGrid = ApiClient.newClient(context, forecastGridUrl!!).fetchJson()!!

            // The grid map must be built first, because parseForecastPeriod reads humidity from
            // it.
            val forecastGridMap = parseGridData(forecastGrid)
            val currentWeather = parseForecastPeriod(forecast, forecastGridMap)

            event.setSuccess(true).send()

            return WeatherResponse.Builder(currentWeather)
                .setStationId(gridPoints)
                .build()
        } catch (e: Exception) {
            // Wraps any parsing or download failure, keeping only the exception's localized
            // message.
            event.setSuccess(false).send()
            throw WeatherException("Unable to download weather data: ${e.localizedMessage}")
        }
    }

    companion object {

        /**
         * Filled with latitude and then longitude when fetchWeather formats it.
         */
        private const val WGOV_URI_POINTS = "https://api.weather.gov/points/%s,%s"
    }
}
