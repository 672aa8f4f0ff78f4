/*
 * Groups optional task specs keyed by string, task data and play state; each field defaults to
 * null.
 */
package flow.editor

import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlowParamRegistry

data class FlowEditorBottomSheetData(
    val taskSpecs: Map<String, RenderFlowParamRegistry>? = null,
    val taskData: FlowEditorTaskData? = null,
    val playState: FlowEditorPlayState? = null,
)
