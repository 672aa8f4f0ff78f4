/*
 * Holds bar-count choices whose number is parsed from the constant name and used both as the count
 * and as the label.
 */
package org.lansaza.lib.options

import android.content.Context
import org.lansaza.lib.utils.Labeled

enum class VisualizerBars : Labeled {
    BARS_8, BARS_16, BARS_32, BARS_64, BARS_128;

    companion object {

        @JvmStatic
        fun fromInt(value: Int): VisualizerBars {
            // This is a linear search by count. Any value without a match, such as 10, falls back
            // to BARS_8.
            for (it in values()) {
                if (it.bars() == value) {
                    return it
                }
            }
            return BARS_8
        }
    }

    /**
     * For example, BARS_64 becomes "64" and then 64.
     */
    fun bars(): Int = toString().replace("BARS_", "").toInt()

    override fun label(context: Context): String = toString().replace("BARS_", "")
}
