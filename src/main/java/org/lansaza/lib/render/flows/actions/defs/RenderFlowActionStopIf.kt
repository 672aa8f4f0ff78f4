/*
 * Ends a flow when its condition formula holds. The formula is resolved with remote content
 * fetched and then trimmed. A holding value turns into a failed result carrying a
 * CancellationException, and the spec's abortFlowOnFailure flag marks that failure as one that
 * ends the flow. Otherwise the input passes on unchanged.
 */
package org.lansaza.lib.render.flows.actions.defs

import java.util.concurrent.CancellationException
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.params.FlowParam.Text
import resources.R

/**
 * Stops the flow when a formula holds
 *
 * - Input: Any
 * - Output: the input, unchanged, when the flow goes on
 */
object RenderFlowActionStopIf : ActionDef {

    val conditionParam = Text(
        "condition",
        R.string.flow_param_stop_condition,
        "",
        hint = "${'$'}gv(count)>10${'$'}",
        allowFormula = true,
    )

    override val spec = RenderFlowActionSpec(
        titleResId = R.string.flow_action_stop_if,
        iconResId = R.drawable.ic_formula,
        outputType = RenderFlowActionOutput.CLONE,
        abortFlowOnFailure = true,
        params = listOf(conditionParam)
    )

    /**
     * The condition holds when the formula gives text that is not blank, not "false" and not an
     * integer zero such as "0"; then the action fails, which stops the flow.
     */
    override val executor = RenderFlowAction2.create { fc, data ->
        val value = fc.resolveParam(conditionParam, true).trim()
        // Examples: "" and "FALSE" go on, "0" and "00" go on because both parse as zero, while
        // "0.0" and "yes" hold because they are not integers.
        val holds = value.isNotEmpty() && !value.equals("false", true) && value.toIntOrNull() != 0
        if (holds) {
            fc.logger.info("Condition met ($value), stopping")
            // The exception text carries the resolved value, so the failure shows what stopped the
            // flow.
            Result.failure(CancellationException("Stopped: $value"))
        } else {
            Result.success(data)
        }
    }
}
