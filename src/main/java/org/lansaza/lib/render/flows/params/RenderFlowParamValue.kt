package org.lansaza.lib.render.flows.params

import kotlinx.serialization.Serializable

/**
 * Wraps a [String] to mark it as the value of a flow parameter
 */
@Suppress("UNUSED")
@Serializable
@JvmInline
value class RenderFlowParamValue(val value: String) {
    companion object {
        /** Wraps [value] as a parameter value. */
        fun of(value: String): RenderFlowParamValue = RenderFlowParamValue(value)

        /**
         * Returns [value] in the form parameter values are stored in: line breaks as "\n", so a
         * value reads the same on every system.
         */
        fun normalize(value: String): String = value.replace("\r\n", "\n")
    }
}
