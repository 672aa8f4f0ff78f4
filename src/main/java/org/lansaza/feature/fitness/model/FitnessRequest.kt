/*
 * A query window. cacheKey cuts times to whole minutes, so 0s to 90s, not aggregated, gives
 * "0-1-false".
 */
package org.lansaza.feature.fitness.model

import java.time.Instant

data class FitnessRequest(
    val start: Instant,
    val end: Instant,
    val aggregate: Boolean = false,
) {
    val cacheKey: String by lazy {
        "${start.epochSecond / 60}-${end.epochSecond / 60}-$aggregate"
    }
}
