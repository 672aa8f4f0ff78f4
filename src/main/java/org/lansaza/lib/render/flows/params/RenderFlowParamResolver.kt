/*
 * Pairs a parameter spec with the wrapped value it applies to.
 */
package org.lansaza.lib.render.flows.params

data class RenderFlowParamResolver<T>(
    val spec: RenderFlowParamSpec<T>,
    val value: RenderFlowParamValue,
)
