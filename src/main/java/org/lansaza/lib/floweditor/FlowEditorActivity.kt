/*
 * Hosts the flow editor screen. onCreate parses the flow and globals from the intent and seeds the
 * view model only on a fresh start. It then picks the render module used for test runs, installs
 * back handling and sets the Compose content. onEvent turns each screen event into one view model
 * call. Saving completes only when the view model emits on flowEvents, whose observer sets the
 * JSON result and finishes.
 */
package org.lansaza.lib.floweditor

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.lansaza.config.AppConstants.IntentActions.IntentExtras
import org.lansaza.lib.editor.EditorInstance
import org.lansaza.lib.floweditor.ui.FlowEditor
import org.lansaza.lib.floweditor.ui.FlowEditorEvent
import org.lansaza.lib.floweditor.ui.FlowEditorViewModel
import org.lansaza.lib.floweditor.ui.PresetExportOptions
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.theme.KustomTheme
import org.lansaza.lib.utils.parseOrNull
import com.google.gson.JsonObject

/**
 * The flow editor, opened by a flow's row with `org.lansaza.DIALOG_FLOW_EDITOR`: edits the flow in
 * [IntentExtras.flowEditorFlowExtra] with the globals of [IntentExtras.globalsExtra], and on save
 * returns the edited flow, as JSON, in the same extra. Test runs go through the module of
 * [IntentExtras.moduleIdExtra] in the editor's preset, or a layer holding the given globals.
 */
class FlowEditorActivity : ComponentActivity() {

    /**
     * Scoped by viewModels, so it outlives recreation and keeps the user's edits across a
     * rotation.
     */
    private val viewModel by viewModels<FlowEditorViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val flow = RenderFlow.fromJson(intent.getStringExtra(IntentExtras.flowEditorFlowExtra))
        // A missing or unparsable flow ends the activity at once without setResult, so the caller
        // receives the default cancelled result.
        if (flow == null) {
            finish()
            return
        }
        // A missing or malformed globals extra becomes an empty object, which also feeds the
        // fallback preset built below.
        val globals = intent.getStringExtra(IntentExtras.globalsExtra).parseOrNull<JsonObject>() ?: JsonObject()
        // Runs only on first creation: after recreation the view model already holds the edited
        // flow, and reseeding would discard it.
        if (savedInstanceState == null) {
            viewModel.setFlow(flow)
            // An entry whose value is not a JSON object reaches GlobalVar.fromJson as null, and
            // every null result is dropped from the list.
            viewModel.setGlobalVars(globals.entrySet().mapNotNull { GlobalVar.fromJson(it.key, it.value as? JsonObject) })
        }
        val editor = EditorInstance.getInstance(this)
        // Reassigned on every creation. When the module id is missing or does not name a
        // FlowsLayerModule, a preset is built whose root holds just the passed globals, so test
        // runs can still resolve them.
        viewModel.layerModule = editor.getRenderModule(intent.getStringExtra(IntentExtras.moduleIdExtra)) as? FlowsLayerModule
            ?: Preset(editor, "{\"preset_info\":{\"version\":13},\"preset_root\":{\"globals_list\":$globals}}").rootModule
        // Each emitted flow ends the editor with RESULT_OK and the flow's JSON under the same
        // extra it arrived in.
        viewModel.flowEvents.observe(this) { edited ->
            setResult(RESULT_OK, Intent().putExtra(IntentExtras.flowEditorFlowExtra, edited.toJson()))
            finish()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // A false return means nothing was open to close, so back leaves the editor
                // without setting a result.
                if (!viewModel.consumeBackPress()) finish()
            }
        })
        setContent {
            KustomTheme {
                val state by viewModel.stateFlow.collectAsState()
                FlowEditor(state, onEvent = ::onEvent)
            }
        }
    }

    /** Hands what the user did on the screen to the view model. */
    fun onEvent(event: FlowEditorEvent) {
        when (event) {
            FlowEditorEvent.AddTrigger -> viewModel.setDialog(PresetExportOptions.TRIGGER_PICKER)
            // Action types are shown through the view model's parameter specs, which the screen
            // displays in the sheet rather than in a dialog.
            FlowEditorEvent.AddAction -> viewModel.setParamSpecs(RenderFlowAction.specs)
            is FlowEditorEvent.AddTask -> {
                // Clears the dialog first, so a trigger picked from the picker dialog also closes
                // it.
                viewModel.setDialog(null)
                viewModel.enqueueAction(event.type)
            }
            is FlowEditorEvent.EditTask -> viewModel.startTask(event.taskId)
            is FlowEditorEvent.RemoveTask -> viewModel.cancelTask(event.taskId)
            is FlowEditorEvent.MoveAction -> viewModel.moveAction(event.fromId, event.toId)
            is FlowEditorEvent.SetParam -> viewModel.setParamValue(event.paramId, event.value)
            is FlowEditorEvent.ApplyTask -> viewModel.applyTaskData(event.taskData)
            // Unlike the back key, Close never finishes the activity, even when nothing was open.
            FlowEditorEvent.Close -> viewModel.consumeBackPress()
            FlowEditorEvent.Test -> viewModel.testFlow()
            // Copies the flow as it stands in the current state, including unsaved edits.
            FlowEditorEvent.Copy -> viewModel.copyToClipboard(viewModel.stateFlow.value.flow.toJson())
            is FlowEditorEvent.Finish -> if (event.save) viewModel.refreshFlow() else finish()
            is FlowEditorEvent.DismissError -> viewModel.removeError(event.errorId)
        }
    }
}
