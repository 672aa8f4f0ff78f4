/*
 * Describes what the editor needs for one trigger or action type: resources to show, whether the
 * type may repeat, and its parameter specs. findParam scans params by id; its unchecked cast means
 * a wrong type argument only fails where the returned spec's values are used.
 */
package org.lansaza.lib.render.flows

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import org.lansaza.lib.render.flows.params.RenderFlowParamSpec

/**
 * What a trigger or action type shows and takes: its title and icon and the specs of its
 * parameters.
 */
interface RenderFlowParamRegistry {
    /**
     * The resource annotations let lint check that implementations return string and drawable ids.
     */
    @get:StringRes
    val titleResId: Int

    @get:DrawableRes
    val iconResId: Int

    /** Rotation of the icon in degrees. */
    val iconRotation: Float

    /** Whether a flow may hold this type more than once. */
    val allowsDuplicates: Boolean

    /** The page that explains this type, or null. */
    val helpUri: String?

    /** The specs of the parameters, in the order they are shown. */
    val params: List<RenderFlowParamSpec<*>>

    /**
     * Returns the spec of the parameter with the given id, or null when this type has none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> findParam(id: String): RenderFlowParamSpec<T>? =
        params.firstOrNull { it.id == id } as RenderFlowParamSpec<T>?
}
