/*
 * Draws the flow editor in Compose from a FlowEditorState and reports every tap as a
 * FlowEditorEvent, keeping no editing state of its own. FlowEditor lays out the trigger and action
 * lists with their add rows and the two finish buttons. It adds the task sheet when taskState is
 * set and the trigger picker when the dialog is TRIGGER_PICKER. TaskRow, TypeList, TaskSheet and
 * TaskParams each draw one part of this. Errors appear one at a time as snackbars and are
 * dismissed through onEvent once shown.
 */
package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import flow.editor.FlowEditorBottomSheetData
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.RenderFlow2
import org.lansaza.lib.render.flows.RenderFlowParamRegistry
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppAlertDialog
import org.lansaza.lib.theme.widgets.AppButton
import org.lansaza.lib.theme.widgets.IconListItem
import org.lansaza.lib.theme.widgets.TextInput
import picker.PickerState
import res.R

/**
 * The flow editor: the flow's triggers and actions, each opening its parameters; a sheet below the
 * list with the task types to add, the open task's parameters or a test run's log; the trigger
 * picker; errors as snackbars. Every user action goes to [onEvent].
 */
@Composable
fun FlowEditor(
    state: FlowEditorState,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onEvent: (FlowEditorEvent) -> Unit,
) {
    // Read here because the snackbar text is built inside a coroutine, where composition locals
    // cannot be read.
    val context = LocalContext.current
    // The first queued error is shown, then dismissed, which brings up the next one.
    state.errors.firstOrNull()?.let { error ->
        LaunchedEffect(error.id) {
            snackbarHostState.showSnackbar(error.toText(context))
            onEvent(FlowEditorEvent.DismissError(error.id))
        }
    }
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(title = FlowEditorUISingletons.`lambda-3`, actions = {
                TextButton(onClick = { onEvent(FlowEditorEvent.Test) }) { Text(stringResource(R.string.flow_edit_test)) }
                TextButton(onClick = { onEvent(FlowEditorEvent.Copy) }) { Text(stringResource(R.string.action_copy)) }
            })
        },
        snackbarHost = FlowEditorUISingletons.`lambda-1`,
        bottomBar = {
            Row(Modifier.fillMaxWidth().padding(AppTheme.dims.itemPadding), horizontalArrangement = Arrangement.spacedBy(AppTheme.dims.rowSpacing, Alignment.End)) {
                // Finish(false) makes the activity leave without a result, while Finish(true) asks
                // the view model to save.
                AppButton(onClick = { onEvent(FlowEditorEvent.Finish(false)) }, content = FlowEditorUISingletons.`lambda-4`)
                AppButton(onClick = { onEvent(FlowEditorEvent.Finish(true)) }, content = FlowEditorUISingletons.`lambda-5`)
            }
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // weight(1f) gives the list only the height left after the sheet below, so an open
            // sheet is never pushed off screen.
            LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(horizontal = AppTheme.dims.contentPadding)) {
                item(content = FlowEditorUISingletons.`lambda-2`)
                // Triggers get no previous task, so they never show a move-up button. Keys must be
                // unique across triggers and actions together, since both live in this one
                // LazyColumn.
                items(state.flow.triggers, key = { it.id }) { TaskRow(it, null, onEvent) }
                item { AddRow { onEvent(FlowEditorEvent.AddTrigger) } }
                item { SectionHeader(stringResource(R.string.flow_edit_actions)) }
                val actions = state.flow.actions
                items(actions, key = { it.id }) { action ->
                    TaskRow(action, actions.getOrNull(actions.indexOf(action) - 1), onEvent)
                }
                item { AddRow { onEvent(FlowEditorEvent.AddAction) } }
            }
            // The sheet is drawn in the same column under the list, not as a modal over it.
            state.taskState?.let { TaskSheet(it, state.flow.tasks, onEvent) }
        }
    }
    // When the state has no picker yet, the picker falls back to all trigger types. The copied
    // state is only handed to the dialog and never stored.
    if (state.dialog == PresetExportOptions.TRIGGER_PICKER) {
        TriggerPickerDialog(
            state.copy(picker = state.picker ?: PickerState(RenderFlowTrigger.pickerOptions())),
            { onEvent(FlowEditorEvent.AddTask(it)) },
            { onEvent(FlowEditorEvent.Close) },
        )
    }
}

/** The title of a list section, with room for an action at its end. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    // weight(1f) on the title pushes the optional action to the row's end.
    Row(modifier.fillMaxWidth().padding(top = AppTheme.dims.itemPadding), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = AppTheme.typography.title)
        action?.invoke()
    }
}

/**
 * Lists the trigger types of the state's picker; picking one hands its type name to [onPick],
 * cancelling calls [onDismiss].
 */
@Composable
fun TriggerPickerDialog(state: FlowEditorState, onPick: (String) -> Unit, onDismiss: () -> Unit = {}) {
    AppAlertDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.flow_edit_triggers),
        text = null,
        content = { Column { TypeList(state.picker?.options.orEmpty(), onPick) } },
        confirmText = stringResource(R.string.action_cancel),
        confirmOnClick = onDismiss,
    )
}

/**
 * One tappable row per type, titled by its spec's string resource.
 */
@Composable
private fun TypeList(options: Map<String, RenderFlowParamRegistry>, onPick: (String) -> Unit) {
    // Rows follow the map's iteration order, and each row passes its map key, not its title, to
    // onPick.
    options.forEach { (type, spec) ->
        Text(
            stringResource(spec.titleResId),
            Modifier.fillMaxWidth().clickable { onPick(type) }.heightIn(min = AppTheme.dims.listItemMinHeight)
                .padding(AppTheme.dims.itemPadding),
            style = AppTheme.typography.body1,
        )
    }
}

/** A trigger or action: its title and summary open it; an action moves above [previous]. */
@Composable
private fun TaskRow(task: RenderFlow2, previous: RenderFlowAction?, onEvent: (FlowEditorEvent) -> Unit) {
    // The summary joins, in registry order, the values of the params this task has, skipping
    // params with no entry. An empty summary shows no second line.
    val summary = task.paramRegistry.params.mapNotNull { spec -> task.params[spec.id]?.value }.joinToString(", ")
    IconListItem(
        text = stringResource(task.paramRegistry.titleResId),
        secondaryText = summary.takeIf { it.isNotEmpty() },
        horizontalPadding = AppTheme.dims.itemPadding,
        onClick = { onEvent(FlowEditorEvent.EditTask(task.id)) },
    ) {
        Row {
            // Only action rows receive a previous task. MoveAction asks to move this task to the
            // place of the action above it.
            previous?.let {
                TextButton(onClick = { onEvent(FlowEditorEvent.MoveAction(task.id, it.id)) }) { Text(stringResource(R.string.action_move_up)) }
            }
            TextButton(onClick = { onEvent(FlowEditorEvent.RemoveTask(task.id)) }) { Text(stringResource(R.string.action_delete)) }
        }
    }
}

@Composable
private fun AddRow(onClick: () -> Unit) {
    TextButton(onClick = onClick) { Text(stringResource(R.string.action_add)) }
}

/** The sheet under the list: the task types to add, the open task's parameters or the test log. */
@Composable
private fun TaskSheet(sheet: FlowEditorBottomSheetData, tasks: List<RenderFlow2>, onEvent: (FlowEditorEvent) -> Unit) {
    Surface(elevation = AppTheme.dims.itemPadding) {
        // Height is capped at twice buttonLargeWidth, so long content scrolls inside the sheet
        // instead of squeezing the list.
        Column(Modifier.fillMaxWidth().heightIn(max = AppTheme.dims.buttonLargeWidth * 2).padding(AppTheme.dims.contentPadding)) {
            // The type list, the parameters and the log each show only when their part of the
            // sheet data is set. The Close button always shows.
            sheet.taskSpecs?.let { TypeList(it) { type -> onEvent(FlowEditorEvent.AddTask(type)) } }
            sheet.taskData?.let { TaskParams(it, onEvent) }
            sheet.playState?.let { play ->
                LazyColumn(Modifier.weight(1f, fill = false)) {
                    play.actionStateMap.forEach { (taskId, taskState) ->
                        val task = tasks.find { it.id == taskId }
                        // A log entry whose task id is no longer in the flow is titled with the
                        // raw id.
                        item { Text(task?.let { stringResource(it.paramRegistry.titleResId) } ?: taskId, style = AppTheme.typography.body1) }
                        items(taskState.messages) { Text(it.message, style = AppTheme.typography.small) }
                    }
                    // Completion time, when set, follows all task logs.
                    play.completedSeconds?.let { item { Text(stringResource(R.string.flow_edit_completed, it), style = AppTheme.typography.small) } }
                }
            }
            TextButton(onClick = { onEvent(FlowEditorEvent.Close) }) { Text(stringResource(R.string.action_close)) }
        }
    }
}

/**
 * The open task's title, inputs for its visible parameters with their errors or parsed values, and
 * the button that applies them.
 */
@Composable
private fun TaskParams(taskData: FlowEditorTaskData, onEvent: (FlowEditorEvent) -> Unit) {
    Text(stringResource(taskData.task.paramRegistry.titleResId), style = AppTheme.typography.title)
    LazyColumn(Modifier.heightIn(max = AppTheme.dims.buttonLargeWidth)) {
        // Parameters whose spec is not visible for the current task data are left out, and each
        // item is keyed by its spec id.
        items(taskData.parameters.filter { it.spec.visible(taskData) }, key = { it.spec.id }) { param ->
            TextInput(
                label = stringResource(param.spec.titleResId),
                modifier = Modifier.fillMaxWidth(),
                value = param.stringValue,
                onValueChange = { onEvent(FlowEditorEvent.SetParam(param.spec.id, it)) },
            )
            // A non-empty parse error takes the place of the display value. The display value
            // shows only when it differs from the typed text.
            param.parseError?.takeIf { it.isNotEmpty() }?.let { Text(it, color = AppTheme.colors.error, style = AppTheme.typography.small) }
                ?: param.displayValue?.takeIf { it != param.stringValue }?.let { Text(it, style = AppTheme.typography.small) }
        }
    }
    // Applies the task data as it was passed into this composition.
    AppButton(onClick = { onEvent(FlowEditorEvent.ApplyTask(taskData)) }, content = FlowEditorUISingletons.`lambda-5`)
}
