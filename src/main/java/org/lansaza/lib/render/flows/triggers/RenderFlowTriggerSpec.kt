/*
 * Holds a trigger type's title and icon resources, icon rotation, duplicates flag, optional help
 * URI and param specs; the defaults are no rotation, no duplicates, no help and no params.
 */
package org.lansaza.lib.render.flows.triggers

import androidx.annotation.StringRes
import androidx.annotation.DrawableRes
import org.lansaza.lib.render.flows.RenderFlowParamRegistry
import org.lansaza.lib.render.flows.params.RenderFlowParamSpec

data class RenderFlowTriggerSpec(
    @StringRes override val titleResId: Int,
    @DrawableRes override val iconResId: Int,
    override val iconRotation: Float = 0.0f,
    override val allowsDuplicates: Boolean = false,
    override val helpUri: String? = null,
    override val params: List<RenderFlowParamSpec<*>> = listOf()
) : RenderFlowParamRegistry
