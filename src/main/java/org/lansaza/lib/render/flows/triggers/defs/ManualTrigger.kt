/*
 * Defines a trigger with no parameters whose condition always succeeds with false, so it never
 * fires during checks.
 */
package org.lansaza.lib.render.flows.triggers.defs

import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerCondition
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec

/**
 * [Trigger] that never fires by itself (manual trigger)
 */
object ManualTrigger : Trigger {
    override val definition: RenderFlowTriggerSpec = RenderFlowTriggerSpec(
        titleResId = resources.AppResources.StringResources.flow_trigger_manual,
        iconResId = resources.AppResources.DrawableResources.ic_touch
    )

    /**
     * Ignores the context entirely; no state is read or written.
     */
    override val action: RenderFlowTriggerCondition =
        RenderFlowTriggerCondition.ConditionFactory.create { Result.success(false) }
}
