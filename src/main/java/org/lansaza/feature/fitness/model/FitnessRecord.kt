/*
 * Holds one measured value of a record type over a span of UTC times.
 */
package org.lansaza.feature.fitness.model

import java.util.Locale

data class FitnessRecord(
    val startTimeUtc: Long,
    val endTimeUtc: Long,
    val type: FitnessRecordType,
    val value: Long,
) {
    /**
     * Divides each time by 1000 and then by 60, so 120000 to 180000 of STEPS_COUNT gives
     * "2-3-steps_count".
     */
    fun formatSummary(): String {
        return String.format(
            "%s-%s-%s",
            (startTimeUtc / 1000 / 60),
            (endTimeUtc / 1000 / 60),
            type.toString().lowercase(Locale.US)
        )
    }
}
