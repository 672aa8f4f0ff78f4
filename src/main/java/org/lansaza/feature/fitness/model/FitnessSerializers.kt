/*
 * Builds one shared Json that encodes FitnessResult as ExerciseList or Aggregate by type, and that
 * handles contextual Instant fields through InstantSerializer.
 */
package org.lansaza.feature.fitness.model

import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.contextual
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass

object FitnessSerializers {

    private val module = SerializersModule {
        polymorphic(FitnessResult::class) {
            subclass(FitnessResult.ExerciseList::class)
            subclass(FitnessResult.Aggregate::class)
        }
        contextual(Instant::class, InstantSerializer)
    }

    /**
     * On decoding, this accepts unknown keys and loose syntax, and invalid values fall back to
     * property defaults. On encoding, null properties are left out.
     */
    val json = Json {
        serializersModule = module
        explicitNulls = false
        ignoreUnknownKeys = true
        isLenient = true
        coerceInputValues = true
    }
}
