/*
 * Holds an elevation in meters and a floor count and moves them through Android Parcels.
 * writeToParcel writes the float and then the int, and the creator reads them back in that same
 * order, so the two must change together.
 */
package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable
import org.lansaza.lib.utils.UnitHelper

/**
 * Elevation statistics
 *
 * @param elevationMeters The elevation value, in meters.
 */
data class FitnessElevation(
    val elevationMeters: Float,
    val floors: Int
) : Parcelable {
    /** [elevationMeters] and [floors] under the names formulas use. */
    val elevation: Float get() = elevationMeters
    val floorCount: Int get() = floors


    /**
     * Set once at construction from elevationMeters through UnitHelper. Because it sits in the
     * class body, it is not written to the Parcel and is left out of equals, hashCode and copy.
     */
    val convertedElevation: Float = UnitHelper.metersToFeet(elevationMeters.toDouble()).toFloat()

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(elevationMeters)
        out.writeInt(floors)
    }

    class ElevationParcelCreator : Parcelable.Creator<FitnessElevation> {
        override fun createFromParcel(parcel: Parcel): FitnessElevation =
            FitnessElevation(parcel.readFloat(), parcel.readInt())

        override fun newArray(size: Int): Array<FitnessElevation?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessElevation> = ElevationParcelCreator()
    }
}
