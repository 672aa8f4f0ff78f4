package org.lansaza.lib.render.flows.params

import kotlinx.serialization.Serializable

/**
 * Wraps a [String] to mark it as the value of a flow parameter
 */
@Suppress("UNUSED")
@Serializable
@JvmInline
value class RenderFlowParamValue(val data: String)
