package org.lansaza.lib.floweditor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.WindowInsets_androidKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.StringResources_androidKt
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType
import org.lansaza.lib.theme.AppTheme
import org.lansaza.lib.theme.widgets.AppSnackbarHostKt
import picker.PickerState
import res.R

// Cached composable lambdas of FlowEditorUI.kt (snackbar host, section header, texts and previews).
internal object `ComposableSingletons$FlowEditorUIKt` {
    /**
     * Snackbar host placed at the bottom of the editor screen.
     */
    public val `lambda-1`: Function3<SnackbarHostState, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        1153165593,
        false,
        { hostState: SnackbarHostState, it: Composer, changed: Int ->
            var dirty = changed
            // Slot bits 1 to 3 being zero means the caller did not say whether hostState changed,
            // so it is compared here: 4 marks it as changed and 2 as unchanged.
            if ((dirty and 14) == 0) {
                dirty = dirty or if (it.changed(hostState)) 4 else 2
            }
            // Recomposition is skipped only when hostState is known to be unchanged and the
            // composer allows skipping. Otherwise the snackbar host is emitted again with the
            // current state.
            if (((dirty and 91) == 18) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                // Trace events are written only while a trace is being recorded, so normal runs
                // pay only for this check.
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1153165593, dirty, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-1.<anonymous> (FlowEditorUI.kt:235)")
                }
                // The host is padded by the window insets, turned into padding values, so
                // snackbars are not drawn under system bars. Only the hostState bits (dirty and
                // 14) are passed on as change information.
                AppSnackbarHostKt.AppSnackbarHost(hostState, PaddingKt.j(Modifier.Companion, WindowInsetsKt.asPaddingValues(WindowInsets_androidKt.D(WindowInsets.Companion, it, 8), it, 0)), null, it, dirty and 14, 4)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function3<SnackbarHostState, Composer, Int, Unit>
    /**
     * Header for the triggers section of the lazy list, followed by a spacer.
     */
    public val `lambda-2`: Function3<LazyItemScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        -1107953235,
        false,
        { `$this$item`: LazyItemScope, it: Composer, changed: Int ->
            if (((changed and 81) == 16) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1107953235, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-2.<anonymous> (FlowEditorUI.kt:305)")
                }
                FlowEditorUIKt.SectionHeader(StringResources_androidKt.stringResource(R.string.flow_edit_triggers, it, 0), null, null, it, 0, 6)
                // The spacer height comes from the theme's section spacing, which keeps the gap
                // under the header in step with the other sections.
                SpacerKt.a(SizeKt.i(Modifier.Companion, AppTheme.INSTANCE.getDims(it, AppTheme.`$stable`).sectionSpacing), it, 0)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function3<LazyItemScope, Composer, Int, Unit>
    /**
     * Title text showing the flow label in the title typography.
     */
    public val `lambda-3`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        -1195218310,
        false,
        { it: Composer, changed: Int ->
            if (((changed and 11) == 2) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1195218310, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-3.<anonymous> (FlowEditorUI.kt:594)")
                }
                val flow: String = StringResources_androidKt.stringResource(R.string.flow, it, 0)
                TextKt.Text(flow, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.INSTANCE.getTypography(it, AppTheme.`$stable`).title, it, 0, 0, 65534)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function2<Composer, Int, Unit>
    /**
     * Content of the cancel button, drawn in the button typography.
     */
    public val `lambda-4`: Function3<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        326043076,
        false,
        { `$this$AppButton`: RowScope, it: Composer, changed: Int ->
            if (((changed and 81) == 16) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(326043076, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-4.<anonymous> (FlowEditorUI.kt:789)")
                }
                val action_cancel: String = StringResources_androidKt.stringResource(R.string.action_cancel, it, 0)
                TextKt.Text(action_cancel, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.INSTANCE.getTypography(it, AppTheme.`$stable`).button, it, 0, 0, 65534)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function3<RowScope, Composer, Int, Unit>
    /**
     * Content of the save button, drawn in the button typography. It mirrors the cancel button so
     * both buttons share one style.
     */
    public val `lambda-5`: Function3<RowScope, Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        346491081,
        false,
        { `$this$AppButton`: RowScope, it: Composer, changed: Int ->
            if (((changed and 81) == 16) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(346491081, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-5.<anonymous> (FlowEditorUI.kt:802)")
                }
                val action_save: String = StringResources_androidKt.stringResource(R.string.action_save, it, 0)
                TextKt.Text(action_save, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, AppTheme.INSTANCE.getTypography(it, AppTheme.`$stable`).button, it, 0, 0, 65534)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function3<RowScope, Composer, Int, Unit>
    public val `lambda-6`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        -1943424872,
        false,
        { it: Composer, changed: Int ->
            if (((changed and 11) == 2) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1943424872, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-6.<anonymous> (FlowEditorUI.kt:913)")
                }
                // This preview fills both lists: two triggers (cron and manual) and two actions
                // (delay and global). Both the trigger and action sections render populated.
                val flow: RenderFlow = RenderFlow.RenderFlowBuilder("preview")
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
                // The state is built inside the lambda, so each recomposition that is not skipped
                // creates a new RenderFlow and a new globals list. The event callback ignores
                // every event, so nothing done in this preview is kept.
                FlowEditorUIKt.FlowEditor(FlowEditorState(flow, list), null, null, { _: FlowEditorEvent -> }, it, 3080, 6)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function2<Composer, Int, Unit>
    public val `lambda-7`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        1940564709,
        false,
        { it: Composer, changed: Int ->
            if (((changed and 11) == 2) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(1940564709, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-7.<anonymous> (FlowEditorUI.kt:938)")
                }
                // The flow has no triggers or actions, so the editor is shown in its empty state.
                val flow: RenderFlow = RenderFlow.RenderFlowBuilder("preview").build()
                val list: List<GlobalVar> = listOf(
                    GlobalVar.Builder("GlobalA").build(),
                    GlobalVar.Builder("GlobalB").build()
                )
                FlowEditorUIKt.FlowEditor(FlowEditorState(flow, list), null, null, { _: FlowEditorEvent -> }, it, 3080, 6)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function2<Composer, Int, Unit>
    public val `lambda-8`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        -1941215793,
        false,
        { it: Composer, changed: Int ->
            if (((changed and 11) == 2) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1941215793, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-8.<anonymous> (FlowEditorUI.kt:957)")
                }
                // The flow has exactly one manual trigger and no actions, so this preview shows a
                // populated trigger list beside an empty action list.
                val flow: RenderFlow = RenderFlow.RenderFlowBuilder("preview")
                    .addTrigger(RenderFlowTrigger.RenderFlowTriggerBuilder(RenderFlowTriggerType.T_MANUAL).build())
                    .build()
                val list: List<GlobalVar> = listOf(
                    GlobalVar.Builder("GlobalA").build(),
                    GlobalVar.Builder("GlobalB").build()
                )
                FlowEditorUIKt.FlowEditor(FlowEditorState(flow, list), null, null, { _: FlowEditorEvent -> }, it, 3080, 6)
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function2<Composer, Int, Unit>
    public val `lambda-9`: Function2<Composer, Int, Unit> = ComposableLambdaKt.composableLambdaInstance(
        -1597519648,
        false,
        { it: Composer, changed: Int ->
            if (((changed and 11) == 2) && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventStart(-1597519648, changed, -1, "org.lansaza.lib.floweditor.ui.ComposableSingletons\$FlowEditorUIKt.lambda-9.<anonymous> (FlowEditorUI.kt:1044)")
                }
                // No globals are passed in this state, unlike the editor previews.
                val flows: RenderFlow = RenderFlow.RenderFlowBuilder("preview").build()
                // The picker is seeded with every trigger option. The selection callback drops the
                // chosen key, so picking does nothing here.
                FlowEditorUIKt.TriggerPickerDialog(
                    FlowEditorState(flow = flows, picker = PickerState(RenderFlowTrigger.pickerOptions())),
                    { _: String -> },
                    it,
                    56
                )
                if (ComposerKt.isTraceInProgress()) {
                    ComposerKt.traceEventEnd()
                }
            }
        }) as Function2<Composer, Int, Unit>
}
