/*
 * Holds one day's forecast with a high and a low instead of a single temperature, and moves
 * between processes as a Parcelable. The temperature required by WeatherCondition is the midpoint
 * of tempMin and tempMax, so dew point, heat index and wind chill all use that average. Gson keys
 * come from the SerializedName values, while writeToParcel and CREATOR must handle the same fields
 * in the same order.
 */
package org.lansaza.api.weather.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WeatherDailyForecast(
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

    @SerializedName(value = "temp_max")
    var tempMax: Float = Float.MAX_VALUE,

    @SerializedName(value = "temp_min")
    var tempMin: Float = Float.MIN_VALUE,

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

    /**
     * Example: a min of 10 and a max of 20 give 15.
     */
    override val temperature: Float
        get() = (tempMin + tempMax) / 2

    /**
     * toInt truncates toward zero, so an average of 15.8 prints "15C" and -3.7 prints "-3C".
     */
    override fun toString(): String {
        return "$condition ${temperature.toInt()}C"
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract with createFromParcel, so adding or moving a field
     * means changing both. The code is written by its enum name, and feelsLike is preceded by a
     * flag because it is nullable.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(condition)
        out.writeInt(windDeg)
        out.writeFloat(windSpeed)
        out.writeFloat(pressure)
        out.writeInt(humidity)
        out.writeString(code.name)
        out.writeFloat(tempMax)
        out.writeFloat(tempMin)
        out.writeInt(rainChance)
        out.writeFloat(rain)
        out.writeInt(clouds)
        out.writeInt(uvIndex)
        // A flag of 0 means null and no float follows; a flag of 1 means one float follows.
        if (feelsLike == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeFloat(feelsLike!!)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<WeatherDailyForecast> = object :
            Parcelable.Creator<WeatherDailyForecast> {
            // Reads values by position in the constructor's parameter order, matching
            // writeToParcel. valueOf throws IllegalArgumentException if the stored name is not a
            // WeatherCode constant.
            override fun createFromParcel(parcel: Parcel): WeatherDailyForecast {
                return WeatherDailyForecast(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    WeatherCode.valueOf(parcel.readString()!!),
                    parcel.readFloat(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readFloat(),
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readFloat(),
                )
            }

            // Returns an array of the requested size whose entries all start as null.
            override fun newArray(size: Int): Array<WeatherDailyForecast?> {
                return arrayOfNulls(size)
            }
        }
    }

}
