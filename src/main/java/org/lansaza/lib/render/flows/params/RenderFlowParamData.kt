/*
 * Bundles a parameter spec with its stored string, display text and parse outcome.
 */
package org.lansaza.lib.render.flows.params

data class RenderFlowParamData<T>(
    val spec: RenderFlowParamSpec<T>,
    val stringValue: String,
    val displayValue: String?,
    val parseError: String?,
    val parseData: Any? = null,
)
