/*
 * Pauses a flow for a number of seconds and then passes its input on untouched. The delay
 * parameter may hold a formula. The editor validator rejects text that is not a non-negative
 * number. The executor checks the resolved value again before sleeping on the worker thread.
 */
package org.lansaza.lib.render.flows.actions.defs

import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.params.FlowParam.Text
import resources.R

/**
 * Waits a number of seconds, then lets the flow go on
 *
 * - Input: Any
 * - Output: the input, unchanged
 */
object DelayAction : ActionDef {

    /**
     * Text that is not a number turns into -1.0 and fails: "abc" is rejected, while "0.5" and " 2
     * " pass.
     */
    val delayParam = Text(
        "delay",
        R.string.flow_param_delay,
        "1",
        hint = "1",
        allowFormula = true,
        valueValidator = {
            require((it.trim().toDoubleOrNull() ?: -1.0) >= 0) { "Invalid delay: $it" }
        }
    )

    override val spec = RenderFlowActionSpec(
        titleResId = R.string.flow_action_delay,
        iconResId = R.drawable.ic_function_tu,
        outputType = RenderFlowActionOutput.CLONE,
        params = listOf(delayParam)
    )

    /**
     * Blocks the flow's worker thread for the given seconds (fractions allowed); a value that is
     * not a number of seconds, or is negative, fails the action.
     */
    override val executor = RenderFlowAction2.create { fc, data ->
        val seconds = fc.getParamValue(delayParam).trim().toDoubleOrNull()
        // The check is repeated here because a formula can resolve to any text at run time.
        if (seconds == null || seconds < 0) {
            return@create Result.failure(IllegalArgumentException("Invalid delay"))
        }
        fc.logger.debug("Waiting ${seconds}s")
        // Seconds become milliseconds and the fraction is cut off: 1.5 sleeps 1500 ms, 0.0004
        // sleeps 0 ms.
        Thread.sleep((seconds * 1000).toLong())
        Result.success(data)
    }
}
