/*
 * Stores the incoming flow value as a local variable whose name is entered as text and prefixed
 * with "#". The executor first applies the optional empty check, then builds the key and resolves
 * the store mode. It then hands key, value and mode to storeLocalVar. A failure here aborts the
 * flow, and the output is marked as a clone of the input.
 */
package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import resources.R
import java.io.IOException
import java.util.InvalidPropertiesFormatException
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue.Empty
import org.lansaza.lib.render.flows.params.FlowParam.Option
import org.lansaza.lib.render.flows.params.FlowParam.Switch
import org.lansaza.lib.render.flows.params.FlowParam.Text

/**
 * Set a local variable with the provided input value
 *
 * - Input: Any
 * - Output: Nothing
 *
 */
object RenderFlowActionSetLocalVar : ActionDef {

    /**
     * The validator rejects any name containing a space by throwing
     * InvalidPropertiesFormatException.
     */
    val localVarParam = Text(
        "local_var",
        R.string.flow_action_set_local_var,
        "",
        hint = "tmp",
        valueValidator = {
            if (it.contains(" ")) {
                throw InvalidPropertiesFormatException("Invalid variable name")
            }
        }
    )
    /**
     * This option shares the "store_mode" id with the global action, whose executor reads its mode
     * through this parameter.
     */
    val storeModeParam = Option<Int>("store_mode", R.string.flow_action_store_mode, StoreMode.AUTO.toString(),
            entries = StoreMode.entries.associate { it.toString() to it.titleResId })
    val failIfEmptyParam = Switch("fail_if_empty", R.string.flow_param_fail_empty, false)

    private val action = RenderFlowActionSpec(
        titleResId = R.string.flow_action_set_local_var,
        iconResId = R.drawable.ic_local_var,
        outputType = RenderFlowActionOutput.CLONE,
        abortFlowOnFailure = true,
        params = listOf(
            localVarParam,
            storeModeParam,
            failIfEmptyParam
        )
    )

    override val spec: RenderFlowActionSpec
        get() = action

    override val executor = RenderFlowAction2.create { fc, data ->
        val failIfEmpty = fc.getParamValue(failIfEmptyParam)
        // The check runs before anything is stored, so with the switch on, an empty value leaves
        // the variable untouched and fails the flow.
        if (failIfEmpty && data.isEmpty) {
            return@create Result.failure(IOException("Value empty and 'fail if empty' active"))
        }
        // The entered name gets a "#" prefix, so "tmp" becomes the key "#tmp".
        val key = "#${fc.getParamValue(localVarParam)}"
        // A missing option, or a string that is not an exact enum name such as "auto", falls back
        // to AUTO instead of failing.
        val mode = fc.getParamValue(storeModeParam)?.let {
            try {
                StoreMode.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        } ?: StoreMode.AUTO
        fc.storeLocalVar(key, data, mode)
        return@create Result.success(Empty())
    }

    enum class StoreMode(@StringRes val titleResId: Int) {
        AUTO(R.string.flow_action_store_mode_auto),
        FILE(R.string.flow_action_store_mode_file),
        TEXT(R.string.flow_action_store_mode_text)
    }

}
