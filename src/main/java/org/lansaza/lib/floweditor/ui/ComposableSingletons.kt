package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHost
import picker.PickerState
import res.R

// Cached composable lambdas of FlowEditorUI.kt (snackbar host, section header, texts and previews).
// Named apart from the class the Compose compiler makes for FlowEditorUI.kt's own lambdas.
internal object FlowEditorUISingletons {
    /**
     * Snackbar host placed at the bottom of the editor screen, padded by the navigation bar's
     * insets so snackbars are not drawn under it.
     */
    val `lambda-1`: @Composable (SnackbarHostState) -> Unit = { hostState ->
        AppSnackbarHost(hostState, Modifier.padding(WindowInsets.navigationBars.asPaddingValues()))
    }

    /**
     * Header for the triggers section of the lazy list, followed by a spacer.
     */
    val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(stringResource(R.string.flow_edit_triggers))
        // The spacer height comes from the theme's row spacing, which keeps the gap under the
        // header in step with the other sections.
        Spacer(Modifier.height(AppTheme.dims.rowSpacing))
    }

    /**
     * Title text showing the flow label in the title typography.
     */
    val `lambda-3`: @Composable () -> Unit = {
        Text(stringResource(R.string.flow), style = AppTheme.typography.title)
    }

    /**
     * Content of the cancel button, drawn in the button typography.
     */
    val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_cancel), style = AppTheme.typography.button)
    }

    /**
     * Content of the save button, drawn in the button typography. It mirrors the cancel button so
     * both buttons share one style.
     */
    val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.action_save), style = AppTheme.typography.button)
    }

    val `lambda-6`: @Composable () -> Unit = {
        // This preview fills both lists: two triggers (cron and manual) and two actions
        // (delay and global). Both the trigger and action sections render populated.
        val flow: RenderFlow = RenderFlow.Builder("preview")
            .addTrigger(RenderFlowTrigger.RenderFlowTriggerBuilder(RenderFlowTriggerType.T_CRON).build())
            .addTrigger(RenderFlowTrigger.RenderFlowTriggerBuilder(RenderFlowTriggerType.T_MANUAL).build())
            .addAction(RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.A_DELAY).build())
            .addAction(RenderFlowAction.RenderFlowActionBuilder(RenderFlowActionType.A_GLOBAL).build())
            .build()
        // Two named globals are supplied so editors that reference globals have choices to
        // list.
        val list: List<GlobalVar> = listOf(
            GlobalVar.Builder("GlobalA").build(),
            GlobalVar.Builder("GlobalB").build()
        )
        // The event callback ignores every event, so nothing done in this preview is kept.
        FlowEditor(FlowEditorState(flow, list), onEvent = { _: FlowEditorEvent -> })
    }

    val `lambda-7`: @Composable () -> Unit = {
        // The flow has no triggers or actions, so the editor is shown in its empty state.
        val flow: RenderFlow = RenderFlow.Builder("preview").build()
        val list: List<GlobalVar> = listOf(
            GlobalVar.Builder("GlobalA").build(),
            GlobalVar.Builder("GlobalB").build()
        )
        FlowEditor(FlowEditorState(flow, list), onEvent = { _: FlowEditorEvent -> })
    }

    val `lambda-8`: @Composable () -> Unit = {
        // The flow has exactly one manual trigger and no actions, so this preview shows a
        // populated trigger list beside an empty action list.
        val flow: RenderFlow = RenderFlow.Builder("preview")
            .addTrigger(RenderFlowTrigger.RenderFlowTriggerBuilder(RenderFlowTriggerType.T_MANUAL).build())
            .build()
        val list: List<GlobalVar> = listOf(
            GlobalVar.Builder("GlobalA").build(),
            GlobalVar.Builder("GlobalB").build()
        )
        FlowEditor(FlowEditorState(flow, list), onEvent = { _: FlowEditorEvent -> })
    }

    val `lambda-9`: @Composable () -> Unit = {
        // No globals are passed in this state, unlike the editor previews.
        val flows: RenderFlow = RenderFlow.Builder("preview").build()
        // The picker is seeded with every trigger option. The selection callback drops the
        // chosen key, so picking does nothing here.
        TriggerPickerDialog(
            FlowEditorState(flow = flows, picker = PickerState(RenderFlowTrigger.pickerOptions())),
            { _: String -> },
        )
    }
}
