/*
 * Fires exactly the first time it is checked for a flow and stays silent afterwards, remembering
 * that in the flow's state.
 */
package org.lansaza.lib.render.flows.triggers.defs

import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerCondition
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec

/**
 * [Trigger] that triggers once
 */
object OnceTrigger : Trigger {

    private const val LAST_TRIGGER_KEY = "last_trigger"

    override val definition: RenderFlowTriggerSpec = RenderFlowTriggerSpec(
        titleResId = resources.AppResources.StringResources.flow_trigger_once,
        iconResId = resources.AppResources.DrawableResources.ic_download,
        iconRotation = 270f
    )

    override val action: RenderFlowTriggerCondition = RenderFlowTriggerCondition.ConditionFactory.create { fc ->
        val lastTrigger = fc.state[LAST_TRIGGER_KEY] as? Long ?: 0L
        // A missing or non-Long value counts as not yet fired.
        if (lastTrigger == 0L) {
            fc.logger.info("Consumed")
            // Only a nonzero marker matters here; the millisecond timestamp itself is not read
            // again.
            fc.state[LAST_TRIGGER_KEY] = System.currentTimeMillis()
            Result.success(true)
        } else {
            Result.success(false)
        }

    }
}
