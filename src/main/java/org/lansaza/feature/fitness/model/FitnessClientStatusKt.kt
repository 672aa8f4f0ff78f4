/*
 * Returns the status whose ordinal matches, so 3 gives OK and any out-of-range Int gives INVALID.
 */
package org.lansaza.feature.fitness.model

fun Int.toFitnessClientStatus(): FitnessClientStatus {
    FitnessClientStatus.values().forEach {
        if (this == it.ordinal) {
            return it
        }
    }
    return FitnessClientStatus.INVALID
}
