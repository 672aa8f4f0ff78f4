/*
 * Holds one air quality reading, stored through Gson fields and written to a Parcel, whose write
 * and read orders must match. An index of -1, the default, means no reading. AqData.hasCurrent and
 * getLevel both treat a negative index that way. Kotlin adds a no-arg constructor because every
 * parameter has a default.
 */
package org.lansaza.lib.aqi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One air quality reading: the AQI index and the pollutant concentrations (µg/m³) it comes
 * from, with the time it was taken (epoch ms).
 */
data class AqInstant(
    @SerializedName("index")
    private val index: Int = -1,
    @SerializedName("no2")
    private val no2: Float = 0f,
    @SerializedName("pm10")
    private val pm10: Float = 0f,
    @SerializedName("pm25")
    private val pm25: Float = 0f,
    @SerializedName("time")
    val time: Long = 0
) : Parcelable {

    fun getIndex(): Int = index

    fun getNo2(): Float = no2

    fun getPm10(): Float = pm10

    fun getPm25(): Float = pm25

    /**
     * Returns the level of the index, [AqLevel.NA] when there is no index.
     */
    fun getLevel(): AqLevel = AqLevel.fromIndex(index)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Written as index, the three pollutants, then time, the order createFromParcel reads
        // them.
        out.writeInt(index)
        out.writeFloat(no2)
        out.writeFloat(pm10)
        out.writeFloat(pm25)
        out.writeLong(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AqInstant> = object : Parcelable.Creator<AqInstant> {
            override fun createFromParcel(parcel: Parcel) =
                AqInstant(parcel.readInt(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readLong())

            override fun newArray(size: Int): Array<AqInstant?> = arrayOfNulls(size)
        }
    }
}
