package org.lansaza.lib.floweditor.ui

import errors.ErrorMessage
import flow.editor.FlowEditorBottomSheetData
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import picker.PickerState

/**
 * What the flow editor shows: the flow being edited, the globals its actions may set, the open
 * picker, bottom sheet (task types to add, a task's parameters or a test run's log) or dialog, and
 * the errors waiting to be shown.
 */
data class FlowEditorState(
    val flow: RenderFlow = RenderFlow.Builder("").build(),
    val globalVars: List<GlobalVar> = emptyList(),
    val picker: PickerState? = null,
    val taskState: FlowEditorBottomSheetData? = null,
    val errors: List<ErrorMessage> = emptyList(),
    val dialog: PresetExportOptions? = null,
    val isWatchVariant: Boolean = false,
)
