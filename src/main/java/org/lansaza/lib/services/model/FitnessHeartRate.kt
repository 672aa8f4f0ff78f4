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

    override fun describeContents() = 0

    /**
     * Order min, max, avg must match the three readInt calls, since all are ints and a mismatch
     * would swap values silently.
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
        /**
         * Android finds the creator through this static CREATOR field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessHeartRate> = HeartRateParcelCreator()
    }
}
