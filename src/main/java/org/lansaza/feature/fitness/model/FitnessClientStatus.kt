/*
 * Enumerates provider states. Only INVALID is not resolvable, and the declaration order sets the
 * ordinals used for Int conversion.
 */
package org.lansaza.feature.fitness.model

enum class FitnessClientStatus {
    CLIENT_UNAVAILABLE,
    UPDATE_REQUIRED,
    MISSING_PERMISSIONS,
    OK,
    INVALID;

    val resolvable: Boolean get() = when (this) {
        INVALID -> false
        else -> true
    }
}
