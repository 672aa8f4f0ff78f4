package org.lansaza.lib.services.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Calories statistics
 *
 * @param active Active calories
 * @param total Total calories
 */
data class FitnessCalories(
    val active: Float,
    val total: Float
) : Parcelable {

    /**
     * @return Total calories minus active calories.
     */
    val inactiveCalories: Float
        get() = total - active

    /** [active] under the name formulas use. */
    val activeEnergy: Float get() = active

    /** [total] under the name formulas use. */
    val totalEnergy: Float get() = total

    override fun describeContents() = 0

    /**
     * Fields are written in constructor order, active then total; createFromParcel reads them back
     * in the same order, so reordering either side swaps the values.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeFloat(active)
        out.writeFloat(total)
    }

    class CaloriesParcelCreator : Parcelable.Creator<FitnessCalories> {
        override fun createFromParcel(parcel: Parcel): FitnessCalories =
            FitnessCalories(parcel.readFloat(), parcel.readFloat())

        override fun newArray(size: Int): Array<FitnessCalories?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<FitnessCalories> = CaloriesParcelCreator()
    }
}
