package org.lansaza.lib.render.flows.actions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.lansaza.lib.render.flows.RenderFlowParamRegistry
import org.lansaza.lib.render.flows.params.RenderFlowParamSpec

/**
 * Static description of an action tile, with its title, icon, output kind and parameter specs.
 */
data class RenderFlowActionSpec(
    @StringRes override val titleResId: Int,
    @DrawableRes override val iconResId: Int,
    override val iconRotation: Float = 0f,
    /**
     * The type of output this tile emits.
     */
    val outputType: RenderFlowActionOutput,
    override val allowsDuplicates: Boolean = true,
    /**
     * If true, the flow does not continue to the next action when this failed.
     */
    val abortFlowOnFailure: Boolean = true,
    override val helpUri: String? = null,
    override val params: List<RenderFlowParamSpec<*>> = emptyList()
) : RenderFlowParamRegistry
