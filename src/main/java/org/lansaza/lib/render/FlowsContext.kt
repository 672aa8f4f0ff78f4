package org.lansaza.lib.render

import org.lansaza.lib.render.flows.RenderFlow

/**
 * A layer holding automation flows (the root layer): the editor lists and edits them, touch
 * actions and the preview trigger them.
 */
interface FlowsContext {

    /** Returns the flow with the given id, or null. */
    fun getFlow(id: String): RenderFlow?

    /** Returns the flow names by flow id. */
    fun getFlowNames(): Map<String, String>

    /** Returns every flow held. */
    fun getFlows(): Array<RenderFlow>

    /** Returns a new, unsaved flow with a free name. */
    fun createFlow(): RenderFlow

    /** Adds the flow, or replaces the one with the same id. */
    fun addFlow(flow: RenderFlow)

    /** Replaces the flow stored in the given JSON; returns true when it was stored. */
    fun replaceFlow(jsonData: String): Boolean

    /** Removes the flow with the given id; returns true when there was one. */
    fun removeFlow(id: String): Boolean

    /** Runs the flow with the given id (or flow uri); unknown ids are ignored. */
    fun triggerFlow(flowId: String)
}
