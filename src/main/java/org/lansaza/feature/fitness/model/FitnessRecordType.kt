/*
 * The kinds of measured value a FitnessRecord can hold.
 */
package org.lansaza.feature.fitness.model

enum class FitnessRecordType {
    STEPS_COUNT,
    DISTANCE_METERS,
    CALORIES_COUNT,
}
