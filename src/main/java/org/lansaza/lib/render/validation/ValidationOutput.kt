/*
 * Pairs a check's display title with its resolved result for the caller.
 */
package org.lansaza.lib.render.validation

internal data class ValidationOutput(private val title: String, private val result: ValidationResult) {
    val titleValue: String
        get() = this.title
    val resultValue: ValidationResult
        get() = this.result
}
