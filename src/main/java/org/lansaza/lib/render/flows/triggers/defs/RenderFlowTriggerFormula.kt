/*
 * Fires a render flow when a formula parameter's value differs from the value seen on the previous
 * check. The previous value lives in the flow's state and is replaced on every check before
 * comparing, so each change fires at most once. In NOT_EMPTY mode a change to a blank value or to
 * an integer zero is ignored.
 */
package org.lansaza.lib.render.flows.triggers.defs

import androidx.annotation.StringRes
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.FlowParam
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerCondition
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec

/**
 * [Trigger] that fires when the value of a formula changes.
 */
object RenderFlowTriggerFormula : Trigger {

    /**
     * Modes are compared by their toString names, which are also the stored option keys.
     */
    enum class TriggerModes(
        @StringRes val titleResId: Int
    ) {
        ON_CHANGE(resources.AppResources.StringResources.flow_trigger_formula_mode_on_change),
        NOT_EMPTY(resources.AppResources.StringResources.flow_trigger_formula_mode_not_empty)
    }

    private const val LAST_VALUE_KEY = "last_value"

    val formulaParam = FlowParam.Text(
        id = "formula",
        titleResId = resources.AppResources.StringResources.action_formula,
        default = "",
        hint = "${'$'}df(mm)%5==0${'$'}",
        allowFormula = true
    )

    /**
     * Entries map each mode name to its title resource; any stored value that is not NOT_EMPTY
     * behaves like ON_CHANGE.
     */
    val modeParam = FlowParam.Option(
        id = "trigger",
        titleResId = resources.AppResources.StringResources.flow_trigger_formula_mode,
        default = TriggerModes.ON_CHANGE.toString(),
        entries = TriggerModes.entries.associate { it.toString() to it.titleResId }
    )

    override val definition = RenderFlowTriggerSpec(
        titleResId = resources.AppResources.StringResources.action_formula,
        iconResId = resources.AppResources.DrawableResources.ic_formula,
        params = listOf(
            formulaParam,
            modeParam
        )
    )

    override val action: RenderFlowTriggerCondition = RenderFlowTriggerCondition.ConditionFactory.create { fc ->
        val lastValue = (fc.state[LAST_VALUE_KEY] as? String).orEmpty()
        val newValue = fc.getParamValue<String>(formulaParam)
        val newMode = fc.getParamValue<String>(modeParam)
        if (newValue != null) {
            fc.state[LAST_VALUE_KEY] = newValue
        } else {
            fc.state.remove(LAST_VALUE_KEY)
        }

        // Example in NOT_EMPTY: last "3" and new "0" is a change but is skipped, while new "4"
        // fires. In ON_CHANGE both fire, and "4" followed by "4" does not.
        val res = if (lastValue != newValue) {
            val skip = when (newMode) {
                TriggerModes.NOT_EMPTY.toString() -> newValue.isBlank() || newValue.toIntOrNull() == 0
                else -> false
            }
            !skip
        } else {
            false
        }
        if (res) {
            fc.logger.debug("Triggered formula $newMode: $lastValue => $newValue")
        }
        Result.success(res)
    }

    /**
     * No-op.
     */
    @JvmStatic
    fun warmUp() {
    }

    /**
     * No-op.
     */
    @JvmStatic
    fun cleanUp() {
    }

    override fun onContextReady(fc: RenderFlowTaskContext) {
        // Evaluates the formula once, result is not used
        fc.getParamValue<String>(formulaParam)
    }
}
