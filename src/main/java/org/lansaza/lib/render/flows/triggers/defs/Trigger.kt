package org.lansaza.lib.render.flows.triggers.defs

import org.lansaza.lib.render.flows.RenderFlowTaskListener
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerCondition
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec

/**
 * A trigger pairs its spec, shown to the user, with the condition checked to decide whether the
 * flow runs.
 */
interface Trigger : RenderFlowTaskListener {
    /**
     * Definition of this Trigger
     */
    val definition: RenderFlowTriggerSpec

    /**
     * Actual action associated to this trigger
     */
    val action: RenderFlowTriggerCondition

}
