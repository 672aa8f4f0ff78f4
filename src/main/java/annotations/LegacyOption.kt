/*
 * Declares a memberless marker annotation that carries no data of its own.
 */
package annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * RUNTIME retention keeps the marker visible to reflection while the program runs.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class LegacyOption
