package org.lansaza.lib.render.flows.actions.defs

import org.lansaza.lib.render.flows.RenderFlowTaskListener
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec

/**
 * An action type pairs its spec, shown to the user, with the action run when the flow runs.
 */
interface ActionDef : RenderFlowTaskListener {
    /**
     * Definition of this action
     */
    val spec: RenderFlowActionSpec

    /**
     * What runs when the flow reaches this action
     */
    val executor: RenderFlowAction2
}
