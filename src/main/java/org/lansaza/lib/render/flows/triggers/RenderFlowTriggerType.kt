/*
 * Lists the trigger kinds and maps each one to the singleton definition that RenderFlowTrigger
 * reads for its spec, condition and execution.
 */
package org.lansaza.lib.render.flows.triggers

import org.lansaza.lib.render.flows.triggers.defs.CronTrigger
import org.lansaza.lib.render.flows.triggers.defs.ManualTrigger
import org.lansaza.lib.render.flows.triggers.defs.OnceTrigger
import org.lansaza.lib.render.flows.triggers.defs.RenderFlowTriggerFormula
import org.lansaza.lib.render.flows.triggers.defs.Trigger

/**
 * Enum used to identify the type of a [RenderFlowTrigger]
 */
enum class RenderFlowTriggerType {
    T_MANUAL,
    T_ONCE,
    T_CRON,
    T_FORMULA,
    ;

    /**
     * Because this when is exhaustive, a new constant must be mapped here before the code
     * compiles.
     */
    internal val renderFlowTriggerDef: Trigger
        get() = when (this) {
            T_MANUAL -> ManualTrigger
            T_ONCE -> OnceTrigger
            T_CRON -> CronTrigger
            T_FORMULA -> RenderFlowTriggerFormula
        }
}
