/*
 * Holds the state of a flow-editing screen in a single MutableStateFlow of FlowEditorState, which
 * is exposed read-only through stateFlow; every method changes it by copying the old value inside
 * state.update. Adding an action goes through enqueueAction, which validates it and may open a
 * bottom sheet for its parameters. setParamValue then parses and applies each edited value through
 * a task runner, and applyTaskData writes the edited parameters back into the flow. testFlow runs
 * the whole flow once on the IO dispatcher and collects status and log messages into the sheet's
 * play state. Runners need layerModule to be set first.
 */
package org.lansaza.lib.floweditor.ui

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import errors.ErrorActions
import flow.editor.FlowEditorBottomSheetData
import flow.editor.FlowEditorPlayState
import flow.editor.duplicateError
import flow.editor.invalidError
import flow.editor.noGlobalError
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.Locale
import java.util.concurrent.Semaphore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugFlags
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.render.flows.FlowEditorTaskData
import org.lansaza.lib.render.flows.FlowLogger
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlow2
import org.lansaza.lib.render.flows.RenderFlowExecutor
import org.lansaza.lib.render.flows.RenderFlowParamRegistry
import org.lansaza.lib.render.flows.RenderFlowStatus
import org.lansaza.lib.render.flows.RenderFlowWatcher
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.params.RenderFlowParamData
import org.lansaza.lib.render.flows.params.RenderFlowParamSpec
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import resources.R

class FlowEditorViewModel(application: Application) : AndroidViewModel(application), ErrorActions {
    /**
     * Only isWatchVariant is set here; every other field keeps the default that FlowEditorState
     * gives it.
     */
    private val state =
        MutableStateFlow(
            FlowEditorState(
                isWatchVariant = BuildEnv.isWatchVariant(),
            ),
        )
    val stateFlow = state.asStateFlow()

    /**
     * Must be assigned before runners can be built: while it is null, createFlowRunner returns
     * null and testFlow only logs a warning.
     */
    var layerModule: FlowsLayerModule? = null
    /**
     * Holds the coroutine most recently launched by setParamValue, so that a newer edit can cancel
     * a parse-and-apply that has not finished yet.
     */
    private var paramChangeJob: Job? = null
    /**
     * Receives a copy of the current flow each time refreshFlow runs.
     */
    val flowEvents = MutableLiveData<RenderFlow>()
    /**
     * Has a single permit, taken with tryAcquire in testFlow, so a test run started while another
     * is in progress is refused rather than queued.
     */
    private val playLock = Semaphore(1)

    /**
     * Builds a new executor for the flow currently in state on every call, without caching it, so
     * each runner reflects the flow at that moment. Returns null while layerModule is unset, and
     * callers pass that null runner on.
     */
    private fun createFlowRunner(): RenderFlowExecutor? {
        val context = layerModule ?: return null
        val flow = stateFlow.value.flow
        // Unlike the executor in testFlow, this one is not marked as a test context and never
        // keeps flow storage. In this class its runners are only used to create task data and to
        // parse, display and apply parameter values.
        return RenderFlowExecutor(
            kContext = context,
            globalsContext = context,
            flow = flow,
            watcher = RenderFlowWatcher.create(logTag),
            persistentFlowStorage = false,
            globalsWriteScheduler = AndroidSchedulers.mainThread(),
            deleteUnusedFilesAfterRun = true,
        )
    }

    /**
     * Replacing the flow also closes any open bottom sheet, since its contents belong to the
     * previous flow.
     */
    fun setFlow(flow: RenderFlow) {
        state.update { it.copy(flow = flow, taskState = null) }
    }

    fun setGlobalVars(names: List<GlobalVar>) {
        state.update {
            it.copy(globalVars = names)
        }
    }

    /**
     * Opens the parameter sheet for a task already in the flow. When taskId is null or matches no
     * task, the state is left unchanged.
     */
    fun startTask(taskId: String? = null) {
        stateFlow.value.flow.tasks.find { it.id == taskId }?.let { task ->
            val runner = createFlowRunner()?.getOrCreateTaskRunner(task)
            // The runner is null when layerModule is unset, and it is passed on as it is.
            val newTaskData = FlowEditorTaskData.create(task, runner)
            state.update { s ->
                s.copy(taskState = FlowEditorBottomSheetData(taskData = newTaskData))
            }
        }
    }

    /**
     * Opens the sheet in spec-listing mode, with taskSpecs set and no task data. Even a null specs
     * argument yields a non-null taskState.
     */
    fun setParamSpecs(specs: Map<String, RenderFlowParamRegistry>? = null) {
        // Reset the task state first, then set the new specs
        state.update { it.copy(taskState = null) }
        state.update {
            it.copy(taskState = FlowEditorBottomSheetData(taskSpecs = specs))
        }
    }

    /**
     * Works in two phases. The raw text is written into the task data at once, so the field shows
     * it immediately. A coroutine then parses the text, applies it through a runner and stores the
     * parsed display value and error for that parameter. Nothing happens when no task is open or
     * its registry has no parameter with this id.
     */
    fun setParamValue(
        paramId: String,
        stringValue: String,
    ) {
        stateFlow.value.taskState?.taskData?.taskDefinition?.let { task ->
            task.paramRegistry.findParam<Any>(paramId)?.let { param ->
                paramChangeJob?.cancel()
                stateFlow.value.taskState?.taskData?.let { taskData ->
                    state.update { s ->
                        s.copy(
                            taskState =
                                s.taskState?.copy(
                                    taskData =
                                        taskData.copy(
                                            data =
                                                taskData.parameters.map {
                                                    // Only the edited parameter gets the new raw string;
                                                    // all other parameters are kept as they are.
                                                    if (it.spec.id == param.id) it.copy(stringValue = stringValue) else it
                                                },
                                        ),
                                ),
                        )
                    }
                }
                paramChangeJob =
                    viewModelScope.launch(Dispatchers.Main) {
                        // A new runner is built for every edit, so it sees the flow that is in
                        // state when the coroutine runs.
                        val flowRunner = createFlowRunner()?.getOrCreateTaskRunner(task)
                        val info = param.parseValue(stringValue, flowRunner)
                        // A display value is produced only when parsing gave a value. Otherwise
                        // displayValue stays null and info.error carries the parse result.
                        val displayValue: String? = info.value?.let { param.toDisplayValue(it, flowRunner) }
                        val error = info.error
                        try {
                            // applyValue is called even when the parsed value is null. A failure
                            // is logged and, when it has a message, shown as a short toast. It
                            // does not skip the update below, so the parse error and display value
                            // are still stored.
                            param.applyValue(info.value, flowRunner)
                        } catch (cause: Throwable) {
                            AppLog.warnWithCause(logTag, "Value changed failed", cause)
                            cause.localizedMessage?.let { message ->
                                Toast
                                    .makeText(
                                        getApplication(),
                                        message,
                                        Toast.LENGTH_SHORT,
                                    ).show()
                            }
                        }
                        // Reads s.taskState from the update lambda rather than the captured task
                        // data. If the sheet was closed in the meantime, taskState is null and
                        // stays null.
                        state.update { s ->
                            s.copy(
                                taskState =
                                    s.taskState?.copy(
                                        taskData =
                                            s.taskState.taskData?.withParam(
                                                RenderFlowParamData(
                                                    param,
                                                    stringValue,
                                                    displayValue,
                                                    error,
                                                    info.data,
                                                ),
                                            ),
                                    ),
                            )
                        }
                    }
            }
        }
    }

    /**
     * Removes every error with this id; an id that is not in the list leaves it unchanged.
     */
    override fun removeError(errorId: Long) {
        state.update { it.copy(errors = it.errors.filterNot { error -> error.id == errorId }) }
    }

    /**
     * When the clipboard service is unavailable, nothing is copied, but the toast is still shown.
     */
    fun copyToClipboard(data: String) {
        with(getApplication<Application>()) {
            val clipboard = getSystemService(ClipboardManager::class.java)
            val clip = ClipData.newPlainText("Copied Text", data)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(this, R.string.action_copied, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Checks a new action in a fixed order: it must resolve, it must not duplicate an existing
     * type when duplicates are disallowed, and a global-variable action needs at least one known
     * global. Each failed check appends one error and stops. The sheet is closed first in every
     * case.
     */
    fun enqueueAction(actionId: String? = null) =
        viewModelScope.launch(Dispatchers.Main) {
            state.update { it.copy(taskState = null) }
            // A null actionId, or one that does not resolve, ends with invalidError.
            val task = RenderFlow2.resolveFlow(actionId)
            if (task == null) {
                state.update { it.copy(errors = it.errors + invalidError) }
                return@launch
            }
            // Types are compared by their string form. For example, if the flow already holds a
            // task whose type prints as X and the new X task disallows duplicates, duplicateError
            // is added and the flow stays unchanged.
            if (!task.paramRegistry.allowsDuplicates &&
                (
                    stateFlow.value.flow.tasks
                        .find { it.type.toString() == task.type.toString() } != null
                )
            ) {
                state.update { it.copy(errors = it.errors + duplicateError) }
                return@launch
            }
            // Compared by identity with the A_GLOBAL constant, and checked against the list that
            // setGlobalVars last stored.
            if (task.type === RenderFlowActionType.A_GLOBAL &&
                stateFlow.value.globalVars.isEmpty()
            ) {
                state.update { it.copy(errors = it.errors + noGlobalError) }
                return@launch
            }
            // The sheet opens on the new task only when it has parameters to edit; an action
            // without parameters is added with the sheet closed.
            state.update { s ->
                val newFlow = RenderFlow.Builder(s.flow).addTask(task).build()
                s.copy(
                    flow = newFlow,
                    taskState =
                        if (task.paramRegistry.params.isNotEmpty()) {
                            // createFlowRunner reads stateFlow.value while this update is still
                            // being computed, so its executor is built on the flow as it was
                            // before the new task was added.
                            FlowEditorBottomSheetData(
                                taskData =
                                    FlowEditorTaskData.create(
                                        task,
                                        createFlowRunner()?.getOrCreateTaskRunner(task),
                                    ),
                            )
                        } else {
                            null
                        },
                )
            }
        }

    /**
     * Removing a task also closes the sheet, which may be showing that task.
     */
    fun cancelTask(taskId: String) {
        state.update { it.copy(flow = RenderFlow.Builder(it.flow).removeTask(taskId).build(), taskState = null) }
    }

    /**
     * Closes the sheet in whichever mode it is in, including a finished test run's log.
     */
    fun clearResult() {
        state.update { it.copy(taskState = null) }
    }

    fun moveAction(
        fromId: String,
        toId: String,
    ) {
        AppLog.infoFormatted(
            logTag,
            "Move action $fromId to $toId",
        )
        // Only the flow changes; an open sheet is left as it is.
        state.update { it.copy(flow = RenderFlow.Builder(it.flow).moveTask(fromId, toId).build()) }
    }

    /**
     * @return true if has consumed the event
     */
    fun consumeBackPress(): Boolean =
        when {
            // The sheet takes priority over a dialog. With both open, the first press closes only
            // the sheet, and a second press closes the dialog.
            stateFlow.value.taskState != null -> {
                clearResult()
                true
            }

            stateFlow.value.dialog != null -> {
                state.update {
                    it.copy(dialog = null)
                }
                true
            }

            else -> {
                false
            }
        }

    /**
     * Passing null closes the dialog.
     */
    fun setDialog(dialog: PresetExportOptions?) {
        state.update {
            it.copy(dialog = dialog)
        }
    }

    /**
     * Runs the current flow once as a test. If another run holds playLock, only a warning is
     * logged. Otherwise the sheet switches to play mode, watcher messages accumulate in its play
     * state, and at the end the elapsed whole seconds are recorded.
     */
    fun testFlow() =
        viewModelScope.launch(Dispatchers.Main) {
            if (playLock.tryAcquire()) {
                // The flow is captured once at the start, so edits made during the run do not
                // reach the executor.
                val flow = stateFlow.value.flow
                val startTime =
                    System.currentTimeMillis()
                AppLog.infoFormatted(
                    logTag,
                    "Trying to play flow ${flow.id} (${flow.name}",
                )
                // The play state starts as null; the first watcher callback replaces it with a new
                // FlowEditorPlayState.
                state.update { it.copy(taskState = FlowEditorBottomSheetData(playState = null)) }

                layerModule?.let { context ->
                    val watcher =
                        object : RenderFlowWatcher {
                            // Each status change becomes an INFO message under the task's id, with
                            // the text lowercased and its first letter capitalised: a status that
                            // prints as RUNNING is shown as Running. Like the other callbacks, it
                            // rebuilds the sheet data and keeps only the play state.
                            override fun onStatusChanged(flowId: String, task: RenderFlowAction, status: RenderFlowStatus) {
                                state.update { s ->
                                    s.copy(
                                        taskState =
                                            FlowEditorBottomSheetData(
                                                playState =
                                                    (
                                                        s.taskState?.playState
                                                            ?: FlowEditorPlayState()
                                                    ).addMessage(
                                                        task.id,
                                                        Log.INFO,
                                                        status.toString().lowercase()
                                                            .replaceFirstChar { char ->
                                                                if (char.isLowerCase()) {
                                                                    char.titlecase(Locale.getDefault())
                                                                } else {
                                                                    char.toString()
                                                                }
                                                            },
                                                    ),
                                            ),
                                    )
                                }
                            }

                            override fun onLog(flowId: String, task: RenderFlow2, logLevel: FlowLogger.Level, message: String) {
                                // Maps the logger's levels onto android.util.Log priorities so
                                // that they can be compared as numbers.
                                val level = when (logLevel) {
                                    FlowLogger.Level.DEBUG -> Log.DEBUG
                                    FlowLogger.Level.INFO -> Log.INFO
                                    FlowLogger.Level.ERROR -> Log.ERROR
                                }
                                // Since Log.DEBUG is lower than Log.INFO, debug messages are
                                // dropped and only INFO and ERROR messages reach the sheet.
                                if (level >= Log.INFO) {
                                    state.update { s ->
                                        s.copy(
                                            taskState =
                                                FlowEditorBottomSheetData(
                                                    playState =
                                                        (
                                                            s.taskState?.playState
                                                                ?: FlowEditorPlayState()
                                                        ).addMessage(
                                                            task.id,
                                                            level,
                                                            message,
                                                        ),
                                                ),
                                        )
                                    }
                                }
                            }
                        }
                    // The actions block (a web request, a delay), so they run off the main thread.
                    withContext(Dispatchers.IO) {
                    // Outside debug and staging builds, flow storage is always kept. In those
                    // builds, it is kept only when the debug flag isKeepFilesAfterFlow is set.
                    RenderFlowExecutor(
                        kContext = context,
                        globalsContext = context,
                        flow = flow,
                        watcher = watcher,
                        isTestContext = true,
                        globalsWriteScheduler = AndroidSchedulers.mainThread(),
                        deleteUnusedFilesAfterRun = true,
                        persistentFlowStorage =
                            !BuildEnv.isDebugOrStaging() ||
                                DebugFlags.getInstance(getApplication()).isKeepFilesAfterFlow,
                    ).runAll { task, _ ->
                        state.update { s ->
                            s.copy(
                                taskState =
                                    FlowEditorBottomSheetData(
                                        playState =
                                            (s.taskState?.playState ?: FlowEditorPlayState()).clearTask(
                                                task.id,
                                            ),
                                    ),
                            )
                        }
                    }
                    }
                } ?: AppLog.warn(logTag, "Cannot test flow without a layer module")

                // Runs even when there was no layer module. The time is truncated to whole
                // seconds, so 2,750 ms is stored as 2.
                state.update { s ->
                    s.copy(
                        taskState =
                            FlowEditorBottomSheetData(
                                playState =
                                    (s.taskState?.playState ?: FlowEditorPlayState()).copy(
                                        completedSeconds =
                                            ((System.currentTimeMillis() - startTime) / 1000).toInt(),
                                    ),
                            ),
                    )
                }
                // The permit is released only after the final state update, so a new run cannot
                // start before the previous duration is recorded.
                playLock.release()
            } else {
                AppLog.warn(logTag, "Flow already running")
            }
        }

    /**
     * Posts a copy, so observers get a separate object rather than the one held in state.
     * postValue delivers the value on the main thread, although it is called from IO.
     */
    fun refreshFlow() =
        viewModelScope.launch(Dispatchers.Main) {
            launch(Dispatchers.IO) {
                flowEvents.postValue(stateFlow.value.flow.copy())
            }
        }

    /**
     * Turns each parameter's text back into a typed value, without a runner, and rebuilds the task
     * definition with those values. Parameters whose text parses to a null value are not put into
     * the map.
     */
    fun applyTaskData(taskData: FlowEditorTaskData) =
        viewModelScope.launch(Dispatchers.Main) {
            val values = hashMapOf<RenderFlowParamSpec<*>, RenderFlowParamValue>()
            taskData.parameters.forEach { param ->
                param.spec.parseValue(param.stringValue, null).value?.let { value ->
                    values[param.spec] = RenderFlowParamValue.of(RenderFlowParamValue.of(value).value)
                }
            }
            // The flow is read after the values are parsed; the rebuilt task is added to this
            // snapshot.
            val flow = stateFlow.value.flow
            val newTask =
                taskData.taskDefinition
                    ?.let { task ->
                        when (task) {
                            is RenderFlowAction -> {
                                RenderFlowAction.RenderFlowActionBuilder(task)
                                    .putAllParams(values)
                                    .build()
                            }
                            is RenderFlowTrigger -> {
                                RenderFlowTrigger.RenderFlowTriggerBuilder(task)
                                    .putAllParams(values)
                                    .build()
                            }
                            else -> {
                                // A definition that is neither an action nor a trigger gives null,
                                // and then the flow is left unchanged.
                                null
                            }
                        }
                    }
            // The rebuilt task is added through the builder, and the sheet is closed in the same
            // update.
            newTask?.let {
                state.update { s ->
                    s.copy(
                        flow =
                            RenderFlow.Builder(flow)
                                .addTask(newTask)
                                .build(),
                        taskState = null,
                    )
                }
            }
        }
}
