/*
 * Holds one hour of forecast weather, filled from JSON by Gson through the serialized names and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must stay in step: each field is written and then read back by position in the same order, so
 * adding, removing or moving a field means changing both. The four time getters only return the
 * two stored timestamps under other names.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The forecast for one hour, valid from [timestamp] to [validUntil] (epoch ms, UTC).
 */
data class WeatherHourlyForecast(
    @SerializedName(value = "condition")
    override var condition: String = "",

    @SerializedName(value = "wind_deg")
    override var windDeg: Int = 0,

    @SerializedName(value = "wind_speed")
    override var windSpeed: Float = 0.0f,

    @SerializedName(value = "pressure")
    override var pressure: Float = 0.0f,

    @SerializedName(value = "humidity")
    override var humidity: Int = 0,

    @SerializedName(value = "code")
    override var code: WeatherCode = WeatherCode.NOT_AVAILABLE,

    @SerializedName(value = "temp")
    override var temperature: Float = Float.MIN_VALUE,

    @SerializedName(value = "timestamp")
    var timestamp: Long = 0,

    @SerializedName(value = "valid_until")
    var validUntil: Long = 0,

    @SerializedName(value = "rain_chance")
    override var rainChance: Int = 0,

    @SerializedName(value = "rain")
    override var rain: Float = 0f,

    @SerializedName(value = "clouds")
    override var clouds: Int = 0,

    @SerializedName(value = "uv_index")
    override var uvIndex: Int = 0,

    @SerializedName(value = "feels_like")
    override var feelsLike: Float? = null,
) : WeatherCondition, WeatherRainInfo {

    /** Start of the hour, same as [timestamp]. */
    val time: Long
        get() = timestamp

    /** Start of the hour, same as [timestamp]. */
    val startTime: Long
        get() = timestamp

    /** End of the hour, same as [validUntil]. */
    val endTime: Long
        get() = validUntil

    /** End of the hour, same as [validUntil]. */
    val timeMillis: Long
        get() = validUntil

    /**
     * The temperature is cut toward zero, not rounded: 21.7 prints as "Clear 21C" and -3.9 as
     * "Clear -3C". An unset temperature, Float.MIN_VALUE, is the smallest positive float and
     * prints as 0C.
     */
    override fun toString(): String {
        return "$condition ${temperature.toInt()}C"
    }

    /**
     * No file descriptors are written into the parcel, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in the order the readers of [WeatherResponse] and [CREATOR] expect.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(condition)
        out.writeInt(windDeg)
        out.writeFloat(windSpeed)
        out.writeFloat(pressure)
        out.writeInt(humidity)
        // The enum travels by its constant name, and the reader turns it back with valueOf, which
        // throws if the name matches no WeatherCode constant.
        out.writeString(code.name)
        out.writeFloat(temperature)
        out.writeLong(timestamp)
        out.writeLong(validUntil)
        out.writeInt(rainChance)
        out.writeFloat(rain)
        out.writeInt(clouds)
        out.writeInt(uvIndex)
        // A leading int flag, 0 for null and 1 for present, tells the reader whether a float
        // follows.
        if (feelsLike == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The !! is needed because feelsLike is a mutable property, so Kotlin will not
            // smart-cast it after the null check.
            out.writeFloat(feelsLike!!)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WeatherHourlyForecast> = object : Parcelable.Creator<WeatherHourlyForecast> {
            override fun createFromParcel(parcel: Parcel): WeatherHourlyForecast {
                // The arguments follow the constructor's order, which is also the write order
                // above. A null string falls back to "", and the last argument reads the presence
                // flag first and reads a float only when that flag is not 0.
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
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readFloat()
                )
            }

            // Android sizes arrays of this type through this method, with every slot left null.
            override fun newArray(size: Int): Array<WeatherHourlyForecast?> {
                return arrayOfNulls(size)
            }
        }
    }
}
