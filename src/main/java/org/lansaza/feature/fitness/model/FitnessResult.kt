/*
 * Both subclasses are serializable, so a result serializes with its subclass named, and a when
 * over a result needs only these two branches.
 */
package org.lansaza.feature.fitness.model

import kotlinx.serialization.Serializable

/**
 * What a fitness provider answers to a [FitnessRequest]: the exercises in its range, or, for an
 * aggregate request, the totals of each record type over it.
 */
@Serializable
sealed class FitnessResult {

    @Serializable
    data class ExerciseList(val exercises: List<FitnessExercise>) : FitnessResult()

    @Serializable
    data class Aggregate(val totals: Map<FitnessRecordType, Long>) : FitnessResult()
}
