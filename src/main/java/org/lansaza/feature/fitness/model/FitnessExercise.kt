/*
 * A serializable exercise span: its start and end Instants go through InstantSerializer, and its
 * type is free text.
 */
package org.lansaza.feature.fitness.model

import java.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class FitnessExercise(
    @Serializable(with = InstantSerializer::class)
    val start: Instant,
    @Serializable(with = InstantSerializer::class)
    val end: Instant,
    val type: String,
)
