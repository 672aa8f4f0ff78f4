/*
 * Runs a flow's actions one after another, each receiving the last kept result, and checks the
 * flow's triggers to decide whether a run is due. Every task, action or trigger, gets one
 * RenderFlowTaskContext cached by task id. Contexts share one of two parser states and the same
 * storage directory. Status and current action are reported to the watcher: hasTriggeredFlow moves
 * the status to READY, and runAll sets RUNNING and ends at IDLE through deleteUnusedFiles. With
 * deleteUnusedFilesAfterRun set, files in the storage directory that no context recorded as
 * created are removed after each run.
 */
package org.lansaza.lib.render.flows

import io.reactivex.rxjava3.core.Scheduler
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.sync.Mutex
import org.lansaza.lib.AppLog
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.flows.actions.FlowValue
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionOutput
import org.lansaza.lib.render.flows.actions.RenderFlowActionValue
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.storage.SpaceStorage

/**
 * Flow runner.
 *
 * Task contexts are cached per task id for the lifetime of the executor.
 */
class RenderFlowExecutor(
    private val kContext: KContext,
    private val globalsContext: GlobalsContext,
    private val flow: RenderFlow,
    private val watcher: RenderFlowWatcher,
    private val persistentFlowStorage: Boolean,
    private val globalsWriteScheduler: Scheduler,
    private val isTestContext: Boolean = false,
    private val isPreviewContext: Boolean = false,
    private val deleteUnusedFilesAfterRun: Boolean = false
) {

    /**
     * Action last passed to setCurrentAction; setStatus tags its notification with it, so a status
     * change made while it is null reaches no watcher.
     */
    private var currentAction: RenderFlowAction? = null
    private var _status: RenderFlowStatus = RenderFlowStatus.IDLE

    /**
     * Sets the currently running action and publishes it to [watcher]
     */
    private fun setCurrentAction(value: RenderFlowAction?) {
        currentAction = value
        // A null value only clears the field; the watcher hears only about non-null actions,
        // paired with the current status.
        value?.let {
            watcher.onStatusChanged(flow.id, value, status)
        }
    }

    /**
     * The current status of the run
     */
    val status: RenderFlowStatus get() = _status

    /**
     * Updates the status of the run and publishes it to [watcher] along with the current action
     */
    private fun setStatus(value: RenderFlowStatus) {
        _status = value
        currentAction?.let {
            watcher.onStatusChanged(flow.id, it, value)
        }
    }

    /**
     * The unique flow id
     */
    val flowId: String
        get() = flow.id

    /**
     * Resolved once, on first access. With persistent storage it is the flow-id folder inside the
     * flows directory of the space named by screenState.variant; otherwise it is
     * cacheDir/flows/<flow id>. Every task context receives this same directory.
     */
    private val cacheDir by lazy {
        if (persistentFlowStorage) {
            val spaceId = kContext.screenState.variant
            SpaceStorage
                .forSpace(spaceId)
                .getFlowsDir(kContext.androidContext)
                .let {
                    File(it, flow.id)
                }
        } else {
            File(kContext.androidContext.cacheDir, "flows/${flow.id}")
        }
    }

    /**
     * Expression state shared by all non-trigger tasks; runAll resets it at the start of every
     * run.
     */
    private val parser by lazy {
        ParserState(
            kContext,
            UpdateFlags(),
            FeatureFlags(),
            HashSet()
        )
    }

    /**
     * Kept apart from parser, so the reset done on every hasTriggeredFlow call leaves the action
     * state untouched.
     */
    private val triggerParser by lazy {
        ParserState(
            kContext,
            UpdateFlags(),
            FeatureFlags(),
            HashSet()
        )
    }

    /**
     * lock guards hasTriggeredFlow; taskMutex and runMutex serve only as monitor objects for
     * synchronized, serializing context creation and whole runs.
     */
    private val lock = ReentrantLock()
    /**
     * One context per task id, kept for the executor's lifetime and reused across runs, trigger
     * checks and refreshes.
     */
    private val tasksByKey: ConcurrentHashMap<String, RenderFlowTaskContext> = ConcurrentHashMap()
    private val taskMutex = Mutex()
    private val runMutex = Mutex()

    /**
     * Runs all the actions of the flow in order and returns the last kept result
     */
    fun runAll(
        onTaskCompleted: (task: RenderFlow2, result: Result<FlowValue<*>>) -> Unit = { t, r ->
            AppLog.info(logTag, "Task ${t.id} completed: $r")
        }
    ): Result<FlowValue<*>> = synchronized(runMutex) {

        // Returned unchanged when no action succeeds with a kept output; for example, a flow with
        // no actions yields success(Empty).
        var lastVal: Result<FlowValue<*>> = Result.success(RenderFlowActionValue.Empty())
        setStatus(RenderFlowStatus.RUNNING)

        parser.reset()
        for (t in flow.actions) {
            setCurrentAction(t)

            val s = getOrCreateTaskRunner(t)
            // The context outlives a single run, so its created-files record is cleared before the
            // action executes again.
            s.clearCreatedFiles()
            val rval = t.handler.execute(
                flowContext = s,
                lastData = lastVal.getOrNull() ?: RenderFlowActionValue.Empty()
            )
            onTaskCompleted(t, rval)
            // A failure without abortFlowOnFailure does not stop the flow; lastVal stays as it
            // was, so the next action receives the previous kept result.
            if (rval.isFailure && t.paramRegistry.abortFlowOnFailure) {
                rval.exceptionOrNull()?.let {
                    s.logger.error(it.localizedMessage ?: it.message ?: "Failed")
                }
                deleteUnusedFiles()
                return@synchronized rval
            }
            // CLONE outputs are skipped. For actions A (success), B (CLONE) and C, action C
            // receives A's result, and B stores no #last.
            if (rval.isSuccess && t.paramRegistry.outputType != RenderFlowActionOutput.CLONE) {
                lastVal = rval
                // Make the last action result accessible
                rval.getOrNull()?.let { result ->
                    s.storeLocalVar("#last", result)
                }
            }
        }


        deleteUnusedFiles()

        return@synchronized lastVal
    }

    private fun deleteUnusedFiles() {
        // Both the abort path and normal completion end here, with no current action and IDLE
        // status, which lets hasTriggeredFlow evaluate triggers again.
        this.setCurrentAction(null)
        setStatus(RenderFlowStatus.IDLE)

        if (deleteUnusedFilesAfterRun) {
            // The keep-set gathers the created files of every cached context, triggers included.
            // Only direct children of cacheDir are compared by absolute path, and any child not in
            // the set is deleted.
            val exportPaths = tasksByKey.values
                .flatMap { t ->
                    t.getCreatedFiles()
                }
                .map { it.absolutePath }
                .toSet()

            cacheDir.takeIf { it.exists() }?.listFiles()?.forEach { file ->
                if (!exportPaths.contains(file.absolutePath)) {
                    AppLog.info(logTag, "Deleting task file $file, not exported")
                    file.delete()
                }
            }
        }
    }

    /**
     * Refreshes every task of [flow] and merges its pending updates into [updateFlags], [featureFlags] and [globals]
     */
    fun refreshTasks(
        updateFlags: UpdateFlags,
        featureFlags: FeatureFlags,
        globals: MutableSet<String>,
    ) {
        flow.tasks.forEach { t ->
            val s = getOrCreateTaskRunner(t)
            // Each task executes in its cached context before its updates are merged, in
            // flow.tasks order.
            t.execute(s)
            s.mergeUpdatesInto(updateFlags, featureFlags, globals)
        }
    }

    /**
     * Return a cached [RenderFlowTaskContext] for this executor
     */
    fun getOrCreateTaskRunner(task: RenderFlow2) =
        synchronized(taskMutex) {
            // Creation runs inside the synchronized block, so at most one context is built per
            // task id; tasks sharing an id share a context.
            tasksByKey
                .getOrPut(task.id) {
                    // Triggers evaluate against triggerParser and every other task against parser.
                    val localParser = if (task is RenderFlowTrigger) {
                        triggerParser
                    } else {
                        parser
                    }
                    val logger = FlowLogger.create { level, text ->
                        watcher.onLog(flow.id, task, level, text)
                    }
                    RenderFlowTaskContext(
                        flow = flow,
                        globalsContext = globalsContext,
                        kContext = kContext,
                        task = task,
                        expressionContext = localParser,
                        logger = logger,
                        isTestContext = isTestContext,
                        isPreviewContext = isPreviewContext,
                        flowStorageDir = cacheDir,
                        globalsWriteScheduler = globalsWriteScheduler
                    )
                }
        }

    /**
     * Dispose of this executor; currently nothing needs to be released
     */
    fun dispose() {
    }

    /**
     * Return `true` if the flow should be triggered
     */
    fun hasTriggeredFlow(
        updateFlags: UpdateFlags = UpdateFlags.FLAG_UPDATE_ALL,
        globals: Set<String> = emptySet()
    ): Boolean {
        lock.withLock {
            var rval = false
            triggerParser.reset()
            // RUNNING always answers false, and READY answers true without evaluating anything;
            // any other status scans the triggers.
            when (_status) {
                RenderFlowStatus.RUNNING -> rval = false
                RenderFlowStatus.READY -> rval = true
                else -> {
                    for (t in flow.triggers) {
                        val c = getOrCreateTaskRunner(t)
                        // A trigger is checked when its pending flags are null or overlap
                        // updateFlags, or when one of globals was updated in it. For example,
                        // present flags with no overlap and no matching global skip the trigger.
                        if (
                            c.getPendingUpdateFlags()?.containsAny(updateFlags) != false ||
                            globals.any { g -> c.isGlobalUpdated(g) }
                        ) {
                            // Only a condition that evaluates successfully to true fires; a failed
                            // evaluation counts as false.
                            if (t.condition.evaluate(c).getOrNull() == true) {
                                rval = true
                                break
                            }
                        }
                    }
                    if (rval) {
                        // READY persists: later calls return true until runAll moves the status
                        // through RUNNING back to IDLE.
                        setStatus(RenderFlowStatus.READY)
                    }
                }
            }
            return rval
        }
    }

    /**
     * Return `true` if any trigger has pending updates matching [updateFlags] or [globals]
     */
    fun hasPendingTriggers(
        updateFlags: UpdateFlags = UpdateFlags.FLAG_UPDATE_NONE,
        globals: Set<String> = emptySet()
    ): Boolean {
        // Uses the same pending test as hasTriggeredFlow, but evaluates no condition, takes no
        // lock and leaves the status alone; null pending flags count as pending.
        flow.triggers.forEach { t ->
            val c = getOrCreateTaskRunner(t)
            if (c.getPendingUpdateFlags()?.containsAny(updateFlags) != false ||
                globals.any { g -> c.isGlobalUpdated(g) }
            ) {
                return true
            }
        }
        return false
    }
}
