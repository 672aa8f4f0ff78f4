/*
 * Holds minimum, maximum and average heart rate as ints and moves them through Android Parcels.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Heart Rate statistics
 */
data class FitnessHeartRate(
    val min: Int,
    val max: Int,
    val avg: Int
) : Parcelable {
    /** [min], [max] and [avg] under the names formulas use. */
    val minimumHeartRate: Int get() = min
    val maximumHeartRate: Int get() = max
    val averageHeartRate: Int get() = avg


    override fun describeContents() = 0

    /**
     * The order min, max, avg must match the three readInt calls in createFromParcel; all three
     * share one type, so a mismatch swaps values without any error.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(min)
        out.writeInt(max)
        out.writeInt(avg)
    }

    class HeartRateParcelCreator : Parcelable.Creator<FitnessHeartRate> {
        override fun createFromParcel(parcel: Parcel): FitnessHeartRate =
            FitnessHeartRate(parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<FitnessHeartRate?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessHeartRate> = HeartRateParcelCreator()
    }
}
