/*
 * Holds the weather observed now, filled from JSON by Gson and passed between Android components
 * as a Parcelable. Unlike the hourly forecast, it has no time span or rain fields, and it
 * implements only WeatherCondition. writeToParcel and CREATOR.createFromParcel read and write the
 * fields by position, so their orders must match exactly.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The weather observed now at a location.
 */
data class WeatherInstant(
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

    @SerializedName(value = "clouds")
    override var clouds: Int = 0,

    @SerializedName(value = "uv_index")
    override var uvIndex: Int = 0,

    @SerializedName(value = "feels_like")
    override var feelsLike: Float? = null,
) : WeatherCondition {

    /**
     * The temperature is truncated: 18.9 prints as "Cloudy 18C". An unset Float.MIN_VALUE prints
     * as 0C.
     */
    override fun toString(): String {
        return "$condition ${temperature.toInt()}C"
    }

    /**
     * The parcel holds no file descriptors, so no content flags are set.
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
        // The enum is written by name and read back with valueOf, which throws on an unknown name.
        out.writeString(code.name)
        out.writeFloat(temperature)
        out.writeInt(clouds)
        out.writeInt(uvIndex)
        // A leading int flag, 0 for null and 1 for present, tells the reader whether a float
        // follows.
        if (feelsLike == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The !! stays because a mutable property is not smart-cast after the null check.
            out.writeFloat(feelsLike!!)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WeatherInstant> = object : Parcelable.Creator<WeatherInstant> {
            override fun createFromParcel(parcel: Parcel): WeatherInstant {
                // The fields are read back in write order. A null string becomes "", and feelsLike
                // is null when its flag int is 0.
                return WeatherInstant(
                    parcel.readString() ?: "",
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    WeatherCode.valueOf(parcel.readString()!!),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readFloat()
                )
            }

            // This gives an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<WeatherInstant?> {
                return arrayOfNulls(size)
            }
        }
    }
}
