/*
 * Evaluates one formula and hands the resulting text to the next action. The executor ignores its
 * input argument and returns only the resolved formula, wrapped as a text value.
 */
package org.lansaza.lib.render.flows.actions.defs

import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue
import org.lansaza.lib.render.flows.params.FlowParam.Text
import resources.R

/**
 * Evaluates a formula
 *
 * - Input: Any (the last result can be read in the formula as the local var "#last")
 * - Output: the text the formula gives
 */
object FormulaAction : ActionDef {

    /**
     * The default is empty and the field allows several lines. In the hint, ${'$'} is Kotlin's way
     * of writing a literal dollar sign inside a string template.
     */
    val formulaParam = Text(
        "formula",
        R.string.action_formula,
        "",
        hint = "${'$'}df(hh:mm)${'$'}",
        allowFormula = true,
        singleLine = false,
    )

    override val spec = RenderFlowActionSpec(
        titleResId = R.string.action_formula,
        iconResId = R.drawable.ic_formula,
        outputType = RenderFlowActionOutput.TEXT,
        params = listOf(formulaParam)
    )

    /**
     * The formula is evaluated with remote content fetched, so web and RSS functions give their
     * data and not a placeholder.
     */
    override val executor = RenderFlowAction2.create { fc, _ ->
        Result.success(RenderFlowActionValue.Text(fc.resolveParam(formulaParam, true)))
    }
}
