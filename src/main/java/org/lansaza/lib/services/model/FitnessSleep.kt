/*
 * Holds a sleep duration in seconds as a Long and moves it through Android Parcels, written by
 * writeToParcel and read back by the creator.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Sleep statistics
 */
data class FitnessSleep(
    val durationSeconds: Long
) : Parcelable {
    /** [durationSeconds] under the name formulas use. */
    val sleepDuration: Long get() = durationSeconds


    override fun describeContents() = 0

    /**
     * This single writeLong pairs with the single readLong in createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(durationSeconds)
    }

    class SleepParcelCreator : Parcelable.Creator<FitnessSleep> {
        override fun createFromParcel(parcel: Parcel): FitnessSleep =
            FitnessSleep(parcel.readLong())

        override fun newArray(size: Int): Array<FitnessSleep?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessSleep> = SleepParcelCreator()
    }
}
