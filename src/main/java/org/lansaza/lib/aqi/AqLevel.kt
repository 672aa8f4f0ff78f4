/*
 * Maps an AQI index to the first level whose upper bound it does not exceed. For example, 120 is
 * above 100 and at most 150, so it gives UNHEALTHY_FOR_SENSITIVE.
 */
package org.lansaza.lib.aqi

import org.lansaza.lib.utils.Labeled

/**
 * Air quality levels of the US EPA AQI scale, from the index ranges each covers; [NA] when
 * there is no reading.
 */
enum class AqLevel(val maxIndex: Int) : Labeled {
    NA(-1),
    GOOD(50),
    MODERATE(100),
    UNHEALTHY_FOR_SENSITIVE(150),
    UNHEALTHY(200),
    VERY_UNHEALTHY(300),
    /**
     * The Int.MAX_VALUE bound means fromIndex always finds a level for any index that isn't
     * negative.
     */
    HAZARDOUS(Int.MAX_VALUE);

    companion object {
        /**
         * Returns the level the index falls in, or [NA] for a negative index.
         */
        @JvmStatic
        fun fromIndex(index: Int): AqLevel =
            if (index < 0) NA else values().first { it != NA && index <= it.maxIndex }
    }
}
