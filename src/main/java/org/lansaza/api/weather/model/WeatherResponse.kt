/*
 * Carries a weather result (station id, current conditions, daily and hourly forecast arrays, a
 * success flag and an expiry value) and moves it across an Android Parcel. writeToParcel writes
 * the six values in a fixed order, and CREATOR reads them back in that same order. CREATOR hands
 * each forecast element to DAILY_CREATOR or HOURLY_CREATOR, and the current instant to
 * readInstant. Builder assembles an instance around a required current instant. Parcel data
 * carries no field names, so a change to any value's position on the write side must be mirrored
 * on every read side.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a default, so WeatherResponse() gives a null station, no data, isSuccess
 * false and validUntil 0. The generated equals and hashCode compare the two arrays by identity,
 * not by content.
 */
data class WeatherResponse(
    val stationId: String? = null,
    val current: WeatherInstant? = null,
    val forecast: Array<WeatherDailyForecast>? = null,
    val hourlyForecast: Array<WeatherHourlyForecast>? = null,
    val isSuccess: Boolean = false,
    val validUntil: Long = 0
) : Parcelable {

    /**
     * Zero reports that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Values go out as stationId, current, forecast, hourlyForecast, isSuccess, validUntil, and
     * createFromParcel reads them in exactly this order. writeTypedArray writes a null array as
     * length -1, and createTypedArray turns that back into null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write STATION ID
        dest.writeString(stationId)
        // Write CURRENT
        dest.writeParcelable(current, flags)
        // Write FORECAST
        dest.writeTypedArray(forecast, flags)
        // Write HOURLY FORECAST
        dest.writeTypedArray(hourlyForecast, flags)
        // Write IS_SUCCESS
        dest.writeByte((if (isSuccess) 1 else 0).toByte())
        // The success flag travels as one byte, 1 or 0. It is read back as true for any non-zero
        // byte, so true becomes 1 and then true again.
        dest.writeLong(validUntil)
    }

    /**
     * The current instant is required up front. Every other value is optional, and each setter
     * returns the builder so calls can be chained.
     */
    class Builder(private val current: WeatherInstant) {
        private var forecast: Array<WeatherDailyForecast>? = null
        private var hourlyForecast: Array<WeatherHourlyForecast>? = null
        /**
         * Unlike the constructor default of null, a built response has an empty station id unless
         * setStationId is called.
         */
        private var stationId: String = ""
        /**
         * Unlike the constructor default, a built response counts as successful unless
         * setSuccess(false) is called.
         */
        private var isSuccess: Boolean = true
        private var validUntil: Long = 0

        fun setForecast(forecast: Array<WeatherDailyForecast>): Builder {
            this.forecast = forecast
            return this
        }

        fun setHourlyForecast(hourlyForecast: Array<WeatherHourlyForecast>): Builder {
            this.hourlyForecast = hourlyForecast
            return this
        }

        fun setStationId(stationId: String): Builder {
            this.stationId = stationId
            return this
        }

        fun setSuccess(success: Boolean): Builder {
            this.isSuccess = success
            return this
        }

        fun setValidUntil(validUntil: Long): Builder {
            this.validUntil = validUntil
            return this
        }

        /**
         * Arrays that were never set stay null, and validUntil stays 0.
         */
        fun build(): WeatherResponse {
            return WeatherResponse(
                stationId, current, forecast,
                hourlyForecast, isSuccess, validUntil
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WeatherResponse> =
            object : Parcelable.Creator<WeatherResponse> {
                // The second read consumes the class-name string that writeParcelable puts before
                // the instant. A null name means the instant was written as null, so no instant
                // fields follow.
                override fun createFromParcel(source: Parcel): WeatherResponse {
                    return WeatherResponse(
                        source.readString(),
                        // The class name written by writeParcelable marks a non-null instant
                        if (source.readString() != null) readInstant(source) else null,
                        source.createTypedArray(dailyCreator),
                        source.createTypedArray(hourlyCreator),
                        source.readByte().toInt() != 0,
                        source.readLong()
                    )
                }

                override fun newArray(size: Int): Array<WeatherResponse?> {
                    return arrayOfNulls(size)
                }
            }

        private val DAILY_CREATOR: Parcelable.Creator<WeatherDailyForecast> =
            object : Parcelable.Creator<WeatherDailyForecast> {
                override fun createFromParcel(parcel: Parcel): WeatherDailyForecast {
                    // The two extra ints are read only when the matching WeatherPluginInfo check
                    // returns true. Otherwise they default to 0 without consuming parcel data, so
                    // writer and reader must agree on those checks. The last value is an int
                    // presence flag: 0 gives null, otherwise a float follows. The !! throws if the
                    // code string is null.
                    return WeatherDailyForecast(
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readFloat(),
                        parcel.readFloat(),
                        parcel.readInt(),
                        WeatherCode.valueOf(parcel.readString()!!),
                        parcel.readFloat(),
                        parcel.readFloat(),
                        parcel.readInt(),
                        parcel.readFloat(),
                        if (WeatherPluginInfo.supportsFirstExtraField()) parcel.readInt() else 0,
                        if (WeatherPluginInfo.supportsSecondExtraField()) parcel.readInt() else 0,
                        if (parcel.readInt() == 0) null else parcel.readFloat()
                    )
                }

                override fun newArray(size: Int): Array<WeatherDailyForecast?> {
                    return arrayOfNulls(size)
                }
            }

        private val HOURLY_CREATOR: Parcelable.Creator<WeatherHourlyForecast> =
            object : Parcelable.Creator<WeatherHourlyForecast> {
                override fun createFromParcel(parcel: Parcel): WeatherHourlyForecast {
                    // Hourly elements follow the daily layout, except that two longs stand where
                    // the daily reader takes one float after the seventh value.
                    return WeatherHourlyForecast(
                        parcel.readString() ?: "",
                        parcel.readInt(),
                        parcel.readFloat(),
                        parcel.readFloat(),
                        parcel.readInt(),
                        WeatherCode.valueOf(parcel.readString()!!),
                        parcel.readFloat(),
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt(),
                        parcel.readFloat(),
                        if (WeatherPluginInfo.supportsFirstExtraField()) parcel.readInt() else 0,
                        if (WeatherPluginInfo.supportsSecondExtraField()) parcel.readInt() else 0,
                        if (parcel.readInt() == 0) null else parcel.readFloat()
                    )
                }

                override fun newArray(size: Int): Array<WeatherHourlyForecast?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Read-only access to the private creators, which CREATOR passes to createTypedArray.
         */
        val dailyCreator: Parcelable.Creator<WeatherDailyForecast> get() = DAILY_CREATOR

        val hourlyCreator: Parcelable.Creator<WeatherHourlyForecast> get() = HOURLY_CREATOR

        private fun readInstant(parcel: Parcel): WeatherInstant {
            // Matches the daily layout for the first seven values, then goes straight to the
            // optional extra ints and the flagged float.
            return WeatherInstant(
                parcel.readString() ?: "",
                parcel.readInt(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readInt(),
                WeatherCode.valueOf(parcel.readString()!!),
                parcel.readFloat(),
                if (WeatherPluginInfo.supportsFirstExtraField()) parcel.readInt() else 0,
                if (WeatherPluginInfo.supportsSecondExtraField()) parcel.readInt() else 0,
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }
    }
}
