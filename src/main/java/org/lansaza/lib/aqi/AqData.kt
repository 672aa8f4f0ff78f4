/*
 * Holds the last air quality fetch for a place, stored through Gson field names and written to a
 * Parcel. A provider builds it with the reading and the request's coordinates. needsUpdate then
 * compares those coordinates and timestamps with the current location and clock to decide on a new
 * fetch. writeToParcel and createFromParcel handle the fields in the same order, so the two must
 * change together.
 */
package org.lansaza.lib.aqi

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.lansaza.lib.location.LocationData

/**
 * The air quality of a location as last fetched: the station that measured it and its current
 * reading, with the times of the last update and the last attempt (epoch ms).
 */
data class AqData(
    @SerializedName("station_name")
    private val stationName: String = "",
    @SerializedName("source")
    private val source: String = "",
    @SerializedName("current")
    private val current: AqInstant? = null,
    @SerializedName("last_update")
    var lastUpdate: Long = 0,
    @SerializedName("last_attempt")
    var lastAttempt: Long = 0,
    @SerializedName("latitude")
    val latitude: Double = 0.0,
    @SerializedName("longitude")
    val longitude: Double = 0.0
) : Parcelable {

    fun getStationName(): String = stationName

    /**
     * Same as [getStationName].
     */
    fun getStation(): String = stationName

    /**
     * The name of the service the data came from.
     */
    fun getSource(): String = source

    fun getCurrent(): AqInstant? = current

    /**
     * When the current reading was taken, in [zone]; null when unknown.
     */
    fun getCollected(zone: DateTimeZone?): DateTime? =
        current?.time?.takeIf { it > 0 }?.let { DateTime(it, zone) }

    /**
     * When the data was last fetched, in [zone]; null when never.
     */
    fun getUpdated(zone: DateTimeZone?): DateTime? =
        lastUpdate.takeIf { it > 0 }?.let { DateTime(it, zone) }

    /**
     * Same as [getCurrent].
     */
    fun getCurrentReading(): AqInstant? = current

    /**
     * True when there is a reading with an index.
     */
    fun hasCurrent(): Boolean = (current?.getIndex() ?: -1) >= 0

    /**
     * True when the data is older than [timeout] minutes (and so is the last attempt), or was
     * taken somewhere else than [location].
     */
    fun needsUpdate(context: Context, location: LocationData, timeout: Long): Boolean {
        val now = System.currentTimeMillis()
        val timeoutMillis = timeout * 60000
        // A move of more than 0.01 degrees in latitude or longitude counts as another place and
        // makes the data stale.
        val moved = Math.abs(location.latitude - latitude) > 0.01 || Math.abs(location.longitude - longitude) > 0.01
        // A timeout of 30 gives 1,800,000 ms, so data 40 minutes old is refetched only if the last
        // attempt was over min(1,800,000, 60,000) = 60,000 ms ago. With a timeout of 0, any data
        // is stale and the attempt gap is 0.
        return (moved || now - lastUpdate > timeoutMillis) && now - lastAttempt > Math.min(timeoutMillis, 60000)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Uses the same order as createFromParcel reads. writeParcelable also accepts a null
        // reading.
        out.writeString(stationName)
        out.writeString(source)
        out.writeParcelable(current, flags)
        out.writeLong(lastUpdate)
        out.writeLong(lastAttempt)
        out.writeDouble(latitude)
        out.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AqData> = object : Parcelable.Creator<AqData> {
            // Fields are read back in write order, and a null string becomes empty.
            override fun createFromParcel(parcel: Parcel) = AqData(
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readParcelable(AqInstant::class.java.classLoader),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readDouble(),
                parcel.readDouble()
            )

            override fun newArray(size: Int): Array<AqData?> = arrayOfNulls(size)
        }
    }
}
