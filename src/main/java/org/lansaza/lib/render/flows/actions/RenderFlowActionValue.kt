/*
 * Holds the value wrappers that actions pass along; a default Empty() has a null value, so its
 * isEmpty is true.
 */
package org.lansaza.lib.render.flows.actions

/**
 * Values exchanged by flow actions.
 */
sealed class RenderFlowActionValue {
    data class Text(override val value: String) : FlowValue<String>

    data class FilePath(override val value: String) : FlowValue<String>

    data class Empty(override val value: String? = null) : FlowValue<String?>
}
