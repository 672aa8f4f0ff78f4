/*
 * Keeps one cached weather snapshot for a location: current conditions, daily and hourly
 * forecasts, and the time, place, source and language it was fetched for. needsUpdate compares
 * that metadata with the current settings and ContentLoader limits to decide whether to refetch.
 * update builds a request from a LocationData, calls the provider and, on success, replaces the
 * payload and metadata together. Hourly lookups go through a transient time-keyed TreeMap that is
 * rebuilt lazily from the hourly array, and update and getHourlyAt share it as their lock. The
 * data is stored through Gson field names and through Parcelable, where the write order and the
 * read order must match.
 */
package org.lansaza.lib.weather

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Arrays
import java.util.TreeMap
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.api.weather.model.WeatherDailyForecast
import org.lansaza.api.weather.model.WeatherHourlyForecast
import org.lansaza.api.weather.model.WeatherInstant
import org.lansaza.api.weather.model.WeatherRequest
import org.lansaza.config.LocaleSettings
import org.lansaza.config.WeatherSettings
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentLoader
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.extensions.nullIfEmpty
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.utils.UnitHelper

/**
 * lastAttempt is set on every fetch try, including failed ones, while lastUpdate moves only on
 * success. needsUpdate uses the two for different timeouts.
 */
data class WeatherData(
    @SerializedName("last_attempt")
    private var lastAttempt: Long = 0,

    @SerializedName("last_update")
    var lastUpdate: Long = 0,

    @SerializedName("latitude")
    var latitude: Double = 0.0,

    @SerializedName("longitude")
    var longitude: Double = 0.0,

    @SerializedName("source_name")
    private var sourceName: String = "",

    @SerializedName("source_label")
    var lastUpdateProvider: String = "",

    @SerializedName("language")
    var lang: String = "",

    @SerializedName("location_id")
    var locationId: String? = "",

    @SerializedName("current")
    var current: WeatherInstant? = WeatherInstant(),

    @SerializedName("forecast")
    private var forecast: Array<WeatherDailyForecast>? = null,

    @SerializedName("hourly_forecast")
    private var hourlyForecast: Array<WeatherHourlyForecast>? = null
) : Parcelable {

    /**
     * Because this map is transient and not a constructor property, Gson and the parcel skip it,
     * and copy() starts with an empty one. It is filled again on the first getHourlyAt call. It is
     * also the monitor that guards swapping hourlyForecast.
     */
    @Transient
    private val hourlyMap: TreeMap<Long, WeatherHourlyForecast> = TreeMap()

    /**
     * A null current falls back to EMPTY_VALUE, so it counts as having no current reading, the
     * same as a placeholder temperature.
     */
    fun hasCurrent(): Boolean {
        return (current?.temperature ?: EMPTY_VALUE) != EMPTY_VALUE
    }

    fun needsUpdate(
        context: Context,
        locationData: LocationData,
        timeout: Long
    ): Boolean {
        val weatherSpecs = ContentLoader.getInstance(context)
        val currentLang = LocaleSettings.get(context).languageCode
        val currentSource = WeatherSettings.get(context).sourceName
        val now = System.currentTimeMillis()
        val attemptDeltaMillis = now - lastAttempt
        // timeout is in minutes, so 15 becomes 900000 ms.
        val timeoutMillis = timeout * 60000

        // Skip when the last attempt is too recent and source and language are unchanged
        if (sourceName == currentSource && lang == currentLang && attemptDeltaMillis < timeoutMillis) {
            // Example: with a 15-minute timeout, an attempt 5 minutes ago returns false here even
            // if the data itself is old. This throttles retries after failures.
            return false
        }

        val timeoutCacheMillis = weatherSpecs.weatherCacheMillis
        val distaceCacheKm = weatherSpecs.weatherMaxDistanceKm
        val dataDeltaMillis = now - lastUpdate
        // The distance is measured from the coordinates stored at the last successful update to
        // the location being asked about.
        val distanceDeltaKm = UnitHelper.haversineKm(latitude, locationData.latitude, longitude, locationData.longitude)
        val timeExpired = dataDeltaMillis > timeoutCacheMillis
        val locationAreaChanged = distanceDeltaKm > distaceCacheKm
        val providerChanged = sourceName != currentSource
        val langChanged = lang != currentLang
        // Any single condition forces a refresh. Example: data 2 hours old against a 1-hour cache
        // gives timeExpired true, even at the same spot with the same source and language.
        val needUpdate = timeExpired || locationAreaChanged || providerChanged || langChanged

        AppLog.infoFormatted(
            LogTags.logTag(this),
            "Weather update required: $needUpdate, last: ${attemptDeltaMillis / 1000 / 60}m>${timeoutMillis / 1000 / 60}m [delta ${dataDeltaMillis / 1000 / 60}m>${timeoutCacheMillis / 1000 / 60}m OR distance ${distanceDeltaKm}km>${distaceCacheKm}km OR source $sourceName!=$currentSource OR lang:$lang!=$currentLang]",
            needUpdate,
            attemptDeltaMillis / 60 / 60,
            timeoutMillis / 60 / 60,
            dataDeltaMillis / 60,
            timeoutCacheMillis / 60,
            distanceDeltaKm,
            distaceCacheKm,
            sourceName,
            currentSource,
            lang,
            currentLang
        )
        return needUpdate
    }

    @Throws(WeatherException::class)
    fun update(
        context: Context,
        locationData: LocationData
    ): Boolean {
        val now = System.currentTimeMillis()
        // This is recorded before the fetch, so a failed or throwing attempt still holds off
        // needsUpdate for the retry timeout.
        lastAttempt = now
        val provider = ContentLoader.getInstance(context).weatherProvider
        try {
            val request = WeatherRequest.Builder()
                .latitude(locationData.latitude)
                .longitude(locationData.longitude)
                .language(LocaleSettings.get(context).languageCode)
                .city(locationData.address.locality)
                .region(locationData.address.adminArea)
                .country(locationData.address.country)
                .postalCode(locationData.address.postalCode)
                .street(locationData.address.address)
                .build()
            val response = provider.fetchWeather(context, request)
            if (response.isSuccess) {
                lastUpdate = now
                current = response.current
                forecast = response.forecast
                // A non-empty station id from the response wins; otherwise the request's own
                // locationId is kept.
                locationId = response.stationId.nullIfEmpty() ?: request.locationId
                latitude = locationData.latitude
                longitude = locationData.longitude
                // Source and language are read from settings at this moment, so the next
                // needsUpdate compares against what this fetch actually used.
                sourceName = WeatherSettings.get(context).sourceName
                lastUpdateProvider = WeatherSettings.get(context).sourceLabel
                lang = LocaleSettings.get(context).languageCode
                // The array is swapped and the map cleared under the same lock getHourlyAt uses,
                // so a reader never matches against entries from the old array. The emptied map
                // then fails the size check and gets rebuilt.
                synchronized(hourlyMap) {
                    hourlyForecast = response.hourlyForecast
                    hourlyMap.clear()
                }
                AppLog.infoFormatted(
                    LogTags.logTag(this),
                    "Weather for %s updated in %dms to %s [daily: %d, hourly: %d] %s",
                    locationData,
                    lastUpdate - now,
                    current,
                    forecast!!.size,
                    hourlyForecast!!.size,
                    lastUpdateProvider
                )
                return true
            }
            // A response without success ends up here and is caught by the handler below like any
            // other failure.
            throw WeatherException("Update failed")
        } catch (e: Exception) {
            // Any Exception from the try block is printed and rethrown wrapped in a
            // WeatherException. Fields assigned before the failure keep their new values.
            e.printStackTrace()
            throw WeatherException(e)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        // For any object that is not a WeatherData, the method falls back to the inherited
        // equality.
        return if (other is WeatherData) {
            // Equality compares identity and metadata only, not the weather payload or
            // lastAttempt. hashCode uses the same fields, so two equal objects hash alike.
            other.lastUpdate == lastUpdate &&
                    other.latitude == latitude &&
                    other.longitude == longitude &&
                    other.sourceName == sourceName &&
                    other.lastUpdateProvider == lastUpdateProvider &&
                    other.lang == lang &&
                    other.locationId == locationId
        } else super.equals(other)
    }

    override fun hashCode(): Int {
        var result = lastUpdate.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + sourceName.hashCode()
        result = 31 * result + lastUpdateProvider.hashCode()
        result = 31 * result + lang.hashCode()
        // A null locationId adds 0, which matches equals treating two null ids as equal.
        result = 31 * result + (locationId?.hashCode() ?: 0)
        return result
    }

    @Throws(ArrayIndexOutOfBoundsException::class)
    fun getForecastAt(index: Int): WeatherDailyForecast {
        // This throws when no forecast array is present, or when index is outside 0 until
        // forecastCount, so callers should check forecastCount first.
        return forecast!![index]
    }

    val forecastCount: Int
        get() = forecast?.size ?: 0

    fun getHourlyAt(hoursOffset: Int): WeatherHourlyForecast? {
        // Rebuild the time-indexed map only when its size no longer matches the hourly data
        if (hourlyMap.size != hourlyForecast?.size ?: 0) {
            synchronized(hourlyMap) {
                (hourlyForecast ?: emptyArray()).forEach {
                    // Entries are keyed by their time field. Entries with the same time collapse
                    // to the last one, and the map is only added to here, never cleared.
                    hourlyMap[it.time] = it
                }
            }
        }

        if (hourlyForecast != null && hourlyForecast!!.isNotEmpty()) {
            // hoursOffset counts whole hours from now and may be negative. Choosing the UTC zone
            // does not change the instant's millis.
            val targetTime =
                DateTime().withZone(DateTimeZone.UTC).plusHours(hoursOffset).millis
            synchronized(hourlyMap) {
                // floorKey finds the greatest key at or before targetTime. Example: with keys for
                // 10:00 and 11:00 and a target of 10:30, it picks the 10:00 entry, which is
                // returned only if that entry's timeMillis is at least 10:30; otherwise the result
                // is null.
                val key = hourlyMap.floorKey(targetTime)
                if (key != null && hourlyMap[key]!!.timeMillis >= targetTime) {
                    return hourlyMap[key]
                }
            }
        }
        return null
    }

    val hourlyForecastCount: Int
        get() = hourlyForecast?.size ?: 0

    override fun toString(): String {
        return "WeatherData(" +
                "lastAttempt=$lastAttempt" +
                ", lastUpdate=$lastUpdate" +
                ", latitude=$latitude" +
                ", longitude=$longitude" +
                ", sourceName=$sourceName" +
                ", lastUpdateProvider=$lastUpdateProvider" +
                ", lang=$lang" +
                ", locationId=$locationId" +
                ", current=$current" +
                ", forecast=${Arrays.toString(forecast)}" +
                ", hourlyForecast=${Arrays.toString(hourlyForecast)})"
    }

    fun getLastUpdateDateTime(zone: DateTimeZone): DateTime {
        // lastUpdate is epoch milliseconds, so it is read as an instant and only its display zone
        // is changed.
        return DateTime(lastUpdate, DateTimeZone.UTC).withZone(zone)
    }

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        // The write order here must match, field for field, the read order in createFromParcel.
        // Adding a field means changing both places in the same position.
        out.writeLong(lastAttempt)
        out.writeLong(lastUpdate)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
        out.writeString(sourceName)
        out.writeString(lastUpdateProvider)
        out.writeString(lang)
        out.writeString(locationId)
        out.writeParcelable(current, flags)
        // Each array is written as a 0 or 1 presence flag, then, if present, its size followed by
        // each element. This keeps a null array apart from an empty one. hourlyMap is never
        // written.
        forecast.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item -> out.writeParcelable(item, flags) }
            }
        }
        hourlyForecast.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(it.size)
                it.forEach { item ->
                    out.writeParcelable(item, flags)
                }
            }
        }
    }

    /**
     * The companion is named CREATOR so it acts as the Parcelable creator. It also holds the
     * placeholder temperature used by hasCurrent.
     */
    companion object CREATOR : Parcelable.Creator<WeatherData> {
        // Temperature marker for a missing current reading (Int.MIN_VALUE as float)
        private const val EMPTY_VALUE = -2.14748365E9f

        override fun createFromParcel(parcel: Parcel): WeatherData {
            val lastAttempt = parcel.readLong()
            val lastUpdate = parcel.readLong()
            val latitude = parcel.readDouble()
            val longitude = parcel.readDouble()
            // These strings were written from non-null fields, so they are asserted non-null.
            // locationId can legitimately be null and is read without the assertion.
            val sourceName = parcel.readString()!!
            val lastUpdateProvider = parcel.readString()!!
            val lang = parcel.readString()!!
            val locationId = parcel.readString()
            val current = parcel.readParcelable<WeatherInstant>(WeatherData::class.java.classLoader)
            // A 0 flag restores null. Otherwise the next int is the element count and exactly that
            // many parcelables follow, as writeToParcel laid them out.
            val forecasts = if (parcel.readInt() == 0) null else {
                Array(parcel.readInt()) { _ ->
                    parcel.readParcelable<WeatherDailyForecast>(WeatherData::class.java.classLoader)!!
                }
            }
            val hourly = if (parcel.readInt() == 0) null else {
                Array(parcel.readInt()) { _ ->
                    parcel.readParcelable<WeatherHourlyForecast>(WeatherData::class.java.classLoader)!!
                }
            }
            return WeatherData(
                lastAttempt = lastAttempt,
                lastUpdate = lastUpdate,
                latitude = latitude,
                longitude = longitude,
                sourceName = sourceName,
                lastUpdateProvider = lastUpdateProvider,
                lang = lang,
                locationId = locationId,
                current = current,
                forecast = forecasts,
                hourlyForecast = hourly
            )
        }

        /**
         * The returned array has the requested length with every slot null.
         */
        override fun newArray(size: Int): Array<WeatherData?> {
            return arrayOfNulls(size)
        }
    }
}
