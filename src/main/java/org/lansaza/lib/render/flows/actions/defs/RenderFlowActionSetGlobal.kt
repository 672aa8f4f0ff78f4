package org.lansaza.lib.render.flows.actions.defs

import androidx.annotation.StringRes
import resources.R
import java.io.File
import java.io.IOException
import java.net.URI
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.actions.RenderFlowAction2
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionSpec
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue.Empty
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue.FilePath
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue.Text
import org.lansaza.lib.render.flows.params.FlowParam.GlobalVar
import org.lansaza.lib.render.flows.params.FlowParam.Option

/**
 * Sets a global variable with the data provided
 *
 * - Input: Any
 * - Output: Empty
 */
object RenderFlowActionSetGlobal : ActionDef {

    val globalParam = GlobalVar("global", R.string.flow_param_global, "")
    /**
     * Each choice is stored as its enum name, for example "AUTO", and mapped to its title
     * resource; AUTO is the default.
     */
    val storeModeParam = Option<Int>("store_mode", R.string.flow_action_store_mode, StoreMode.AUTO.toString(),
            entries = StoreMode.values().associate { it.toString() to it.titleResId })

    private val action = RenderFlowActionSpec(
        titleResId = R.string.flow_action_set_global,
        iconResId = R.drawable.ic_section_globals,
        outputType = RenderFlowActionOutput.CLONE,
        abortFlowOnFailure = false,
        params = listOf(
            globalParam,
            storeModeParam
        )
    )

    override val spec: RenderFlowActionSpec
        get() = action

    override val executor = RenderFlowAction2.create { fc, data ->
        val key = fc.getParamValue(globalParam)
        // Store mode is read through the local var action's parameter (same "store_mode" id)
        val modeStr = fc.getParamValue(RenderFlowActionSetLocalVar.storeModeParam)

        when (data) {
            is Empty -> {
                // An empty value has nothing to store, so it is reported as a failure; with
                // abortFlowOnFailure false, this does not stop the flow.
                return@create Result.failure(IOException("Cannot store empty value to global"))
            }
            is Text -> {
                // Only FILE moves text into a file, while AUTO and TEXT both store the text
                // inline; the comparison is by enum name, so the local var action's FILE matches
                // "FILE" here.
                if (modeStr == RenderFlowActionSetLocalVar.StoreMode.FILE.toString()) {
                    val file = fc.createStorageFile()
                    file.writeText(data.value)
                    fc.setGlobalText(key, "file://${file.absolutePath}")
                } else {
                    fc.setGlobalText(key, data.value)
                }
            }
            is FilePath -> {
                // data.value must be an absolute file URI string, because File(URI) rejects any
                // other form with an IllegalArgumentException.
                val file = File(URI(data.value))
                // Only TEXT copies the file's contents into the global; AUTO and FILE store the
                // file itself.
                if (modeStr == StoreMode.TEXT.toString()) {
                    fc.setGlobalText(key, file.readText())
                } else {
                    fc.setGlobalFile(key, file)
                }
            }
        }
        return@create Result.success(Empty())
    }

    override fun onContextReady(fc: RenderFlowTaskContext) {
        val key = fc.getParamValue(globalParam)
        fc.applyUpdates(UpdateFlags.ALL, null, listOf(key))
    }

    enum class StoreMode(@StringRes val titleResId: Int) {
        AUTO(R.string.flow_action_store_mode_auto),
        FILE(R.string.flow_action_store_mode_file),
        TEXT(R.string.flow_action_store_mode_text)
    }

}
