/*
 * Adds a flows layer to a render module. Flow definitions live as a JSON array under the
 * INTERNAL_FLOWS preference, and loadFlows turns them into a map of flows by id plus one
 * RenderFlowExecutor per flow. When a global or the update flags change, each idle executor with
 * pending triggers gets a check queued on the update queue. Each result of that queue goes to
 * triggerFlow, which queues the executor's runAll on a throttled execution queue whose outcomes
 * are only logged. Adding, replacing and removing flows edit the stored array, and a change to
 * that preference reloads the maps.
 */
package org.lansaza.lib.render

import android.annotation.SuppressLint
import androidx.annotation.CallSuper
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.lansaza.config.BuildEnv
import org.lansaza.config.DebugFlags
import org.lansaza.lib.AppLog
import org.lansaza.lib.AppSchedulers
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.extensions.extractFlowId
import org.lansaza.lib.render.flows.RenderFlow
import org.lansaza.lib.render.flows.RenderFlowExecutor
import org.lansaza.lib.render.flows.RenderFlowStatus
import org.lansaza.lib.render.flows.RenderFlowTargetDevice
import org.lansaza.lib.render.flows.RenderFlowWatcher
import org.lansaza.lib.render.flows.actions.FlowValue
import org.lansaza.lib.taskqueue.TaskQueue
import org.lansaza.lib.taskqueue.TaskRequest
import org.lansaza.lib.utils.parseOrNull
import org.lansaza.lib.utils.toJsonAny

@SuppressLint("CheckResult")
abstract class FlowsLayerModule (
    kContext: KContext?,
    parent: RenderModule?,
    settings: JsonObject?
) : GlobalsLayerModule(kContext, parent, settings), FlowsContext {

    /**
     * Created on first use, one queue per module id; every non-null result value is handed to
     * triggerFlow, so the result of each update check names the flow to run.
     */
    private val updateTaskManager by lazy {
        TaskQueue.getOrCreate<String>("flows_update_pool_$id", AppSchedulers.flowsIO()).apply {
            observeResults(AppSchedulers.flowsIO()).subscribe(
                { tr ->
                    tr.getResultValue()?.let { triggerFlow(it) }
                },
                { error ->
                    AppLog.error(LogTags.logTag(this@FlowsLayerModule), "Error in update task manager: ${error.message}")
                }
            )
        }
    }

    /**
     * Runs flow jobs with a throttle of 1000 set on the queue; results are only logged here,
     * nothing is retried.
     */
    private val executionTaskManager by lazy {
        TaskQueue.getOrCreate<Result<FlowValue<*>>>("flows_job_pool_$id", AppSchedulers.flowsIO()).apply {
            setThrottle(1000)
            observeResults(AppSchedulers.flowsIO()).subscribe(
                { tr ->
                    when {
                        // A job can fail in two ways, as a failed Result from runAll or as an
                        // error on the task itself, so both are checked in this order.
                        tr.getResultValue()?.isSuccess == true ->
                            AppLog.info(LogTags.logTag(this@FlowsLayerModule), "Job ${tr.getTaskId()} completed: ${tr.getResultValue()}")

                        tr.getResultValue()?.isFailure == true ->
                            AppLog.warnWithCause(
                                LogTags.logTag(this@FlowsLayerModule),
                                "Job ${tr.getTaskId()} failed",
                                tr.getResultValue()?.exceptionOrNull()
                            )

                        tr.getError() != null ->
                            AppLog.warnWithCause(LogTags.logTag(this@FlowsLayerModule), "Job ${tr.getTaskId()} failed", tr.getError())
                    }
                },
                { error ->
                    AppLog.error(LogTags.logTag(this@FlowsLayerModule), "Error in execution task manager: ${error.message}")
                }
            )
        }
    }

    /**
     * Both maps stay null until the first load, so the getters below return empty results and the
     * update hooks do nothing until then.
     */
    private var flowsById: HashMap<String, RenderFlow>? = null
    private var flowExecutors: HashMap<String, RenderFlowExecutor>? = null

    /**
     * Loads only when the preference already exists; otherwise the maps are first created by
     * addFlow or by a change to INTERNAL_FLOWS.
     */
    init {
        if (hasPreference(INTERNAL_FLOWS)) {
            loadFlows()
        }
    }

    @Synchronized
    private fun loadFlows() {
        // The maps are kept across reloads so that executors of unchanged flows survive a reload.
        val flowsById = this.flowsById ?: HashMap<String, RenderFlow>().also {
            this.flowsById = it
        }
        val flowInstances = this.flowExecutors ?: HashMap<String, RenderFlowExecutor>()
            .also {
                this.flowExecutors = it
            }

        val values = getJsonArray(INTERNAL_FLOWS)

        // An entry that fails to parse is logged and dropped, so one bad entry does not block the
        // rest.
        val allFlows = values.mapNotNull { elem ->
            try {
                RenderFlow.fromJson(elem.toJsonAny())
            } catch (e: Exception) {
                AppLog.warnWithCause(LogTags.logTag(this), "Unable to unserialize flow: $elem", e)
                null
            }
        }

        // Filter out flows that does not match the build flag and ids and based on device
        val flowsToLoad = allFlows.filter {
            when {
                // Flows bound to the other device type are skipped, based on whether this is the
                // watchface package.
                it.targetDevice == RenderFlowTargetDevice.PHONE && BuildEnv.isWatchfacePackage() -> {
                    AppLog.d(LogTags.logTag(this), "Skipping flow ${it.id} as it should run on phone")
                    false
                }

                it.targetDevice == RenderFlowTargetDevice.WATCH && !BuildEnv.isWatchfacePackage() -> {
                    AppLog.d(LogTags.logTag(this), "Skipping flow ${it.id} as it should run on watch")
                    false
                }

                // A known id is reloaded only when its definition differs from the stored one. Ids
                // missing from the array are not dropped here; removeFlow drops them itself.
                flowsById.containsKey(it.id) -> it != flowsById[it.id]
                else -> true
            }
        }

        // Dropping the old executor lets the filter below store the new one; if the array holds an
        // id twice, the later definition ends up in flowsById but the executor built first is
        // kept.
        flowsToLoad.forEach {
            flowsById.put(it.id, it)
            flowInstances.remove(it.id)
        }

        // An executor is built for every flow loaded above, and only ids without an executor are
        // stored.
        val newInstances = flowsToLoad
            .map {
                // In preview contexts flow storage is not persisted and globals are written on the
                // main thread.
                RenderFlowExecutor(
                    this,
                    this,
                    it,
                    RenderFlowWatcher.create(LogTags.logTag(this)),
                    persistentFlowStorage = !kContext.isPreview,
                    globalsWriteScheduler = if (kContext.isPreview) AndroidSchedulers.mainThread() else AppSchedulers.dataScheduler(),
                    isPreviewContext = kContext.isPreview,
                    deleteUnusedFilesAfterRun = !if (BuildEnv.isDebugOrStaging()) {
                        DebugFlags.get(context).isKeepFilesAfterFlow
                    } else {
                        true
                    },
                )
            }

        newInstances
            .filter { !flowInstances.containsKey(it.flowId) }
            .forEach {
                flowInstances[it.flowId] = it
            }
    }

    override fun getFlow(id: String): RenderFlow? {
        return flowsById?.get(id)
    }

    /**
     * Maps each flow id to its name; empty before the first load.
     */
    override fun getFlowNames(): Map<String, String> {
        return flowsById?.values?.associate { it.id to it.name }.orEmpty()
    }

    /**
     * Parses twice, once to a RenderFlow to get its id and once to the raw object that is stored,
     * and fails if either parse fails or no stored entry has that id. Only the first match is
     * replaced; the maps are not reloaded here.
     */
    override fun replaceFlow(jsonData: String): Boolean {
        val flow = RenderFlow.fromJson(jsonData)
        val jsonObject = parseOrNull<JsonObject>(jsonData)

        if (flow == null || jsonObject == null)  {
            return false
        }

        val array = getJsonArray(INTERNAL_FLOWS)
        val index = array.indexOfFirst { RenderFlow.fromJson(it.toJsonAny())?.id == flow.id }
        if (index < 0) {
            return false
        } else {
            array[index] = jsonObject
            setValue(INTERNAL_FLOWS, array)
            return true
        }
    }

    /**
     * Returns a new array, so callers can iterate while flows reload.
     */
    @Synchronized
    override fun getFlows(): Array<RenderFlow> = flowsById?.values?.toTypedArray() ?: emptyArray()

    /**
     * Appends without checking for an existing id. If the flow does not serialize to a JSON
     * object, nothing is stored, but the reload still runs.
     */
    @Synchronized
    override fun addFlow(flow: RenderFlow) {
        parseOrNull<JsonObject>(flow.toJson())?.let {
            val values = getJsonArray(INTERNAL_FLOWS)
            values.add(it)
            setValue(INTERNAL_FLOWS, values)
        }
        loadFlows()
    }

    /**
     * For the flows preference the maps are reloaded and false is returned; any other key goes to
     * the parent.
     */
    override fun onDataChanged(preference: String): Boolean {
        return when (preference) {
            INTERNAL_FLOWS -> {
                loadFlows()
                false
            }

            else -> super.onDataChanged(preference)
        }
    }

    /**
     * After the parent fills the shared sets, each executor adds what its triggers depend on.
     */
    @CallSuper
    override fun onFillUsedFlags(updateFlags: UpdateFlags, featureFlags: FeatureFlags, globals: MutableSet<String>) {
        super.onFillUsedFlags(updateFlags, featureFlags, globals)
        flowExecutors?.values?.forEach { it.refreshTasks(updateFlags, featureFlags, globals) }
    }

    override fun onGetResources(resources: MutableList<KFile>, prepareForExport: Boolean) {
        super.onGetResources(resources, prepareForExport)
        // Outside export, lists a flows/<id> file in the current variant space for each loaded
        // flow.
        if (!prepareForExport) {
            flowsById?.values
                ?.map { it.id }
                ?.forEach { flowId ->
                    resources.add(
                        KFile.Builder()
                            .setSpace(kContext.screenState.variant)
                            .appendPath("flows")
                            .appendPath(flowId)
                            .build()
                    )
                }
        }
    }

    /**
     * Only idle executors with a trigger on this global get a check. The check runs later on the
     * update queue, and its result goes through the queue subscriber to triggerFlow. The task id
     * is fixed per flow and kind.
     */
    override fun onGlobalChanged(name: String) {
        super.onGlobalChanged(name)
        val flowJobs = flowExecutors ?: return
        flowJobs.values
            .filter { it.status == RenderFlowStatus.IDLE }
            .filter { it.hasPendingTriggers(globals = setOf(name)) }
            .forEach {
                updateTaskManager.enqueue(
                    TaskRequest.Builder("${it.flowId}_update_globals") {
                        if (it.hasTriggeredFlow(globals = setOf(name))) {
                            it.flowId
                        } else {
                            ""
                        }
                    }
                        .setIgnoreDelay(false)
                        .build()
                )
            }
    }

    override fun onUpdate(updatedFlags: UpdateFlags): Boolean {
        val updated = super.onUpdate(updatedFlags)
        // Same path as onGlobalChanged, keyed on the changed flags; the parent's result is
        // returned unchanged.
        if (!updatedFlags.isEmpty) {
            val flowJobs = flowExecutors ?: return updated
            flowJobs.values
                .filter { it.status == RenderFlowStatus.IDLE }
                .filter { it.hasPendingTriggers(updateFlags = updatedFlags) }
                .forEach {
                    updateTaskManager.enqueue(
                        TaskRequest.Builder("${it.flowId}_update_flags") {
                            if (it.hasTriggeredFlow(updateFlags = updatedFlags)) {
                                it.flowId
                            } else {
                                ""
                            }
                        }
                            .setIgnoreDelay(false)
                            .build()
                    )
                }
        }
        return updated
    }

    override fun createFlow(): RenderFlow {
        // Starts at the flow count, or 1 when flows were never loaded. With Flow001 to Flow003
        // stored the count is 3, Flow003 is taken, so the result is Flow004; with an empty map it
        // is Flow000 at once. The flow is only built, not added.
        val count = flowsById?.size ?: 1
        var nameSuffix = count
        var newName = String.format("Flow%03d", nameSuffix)
        // Keep bumping the suffix until no existing flow uses the name
        while (flowsById?.takeIf { it.isNotEmpty() }?.values?.any { it.name == newName } == true) {
            nameSuffix++
            newName = String.format("Flow%03d", nameSuffix)
        }
        return RenderFlow.Builder(newName).build()
    }

    override fun triggerFlow(flowId: String) {
        // Ids that extractFlowId cannot read or that have no executor are ignored.
        val id = extractFlowId(flowId) ?: return
        val job = flowExecutors?.get(id) ?: return
        executionTaskManager.enqueue(
            TaskRequest.Builder("${job.flowId}_exec") {
                AppLog.info(LogTags.logTag(this), "Job ${job.flowId} queued")
                job.runAll()
            }
                .setIgnoreDelay(false)
                .build()
        )
    }

    override fun upgrade(fromRelease: Int) {
        super.upgrade(fromRelease)
        // Stores from before release 13 are reset to an empty array, so their flows are dropped.
        if (fromRelease < 13) {
            setValue(INTERNAL_FLOWS, JsonArray())
        }
    }

    @Synchronized
    override fun removeFlow(id: String): Boolean {
        // Removes the first stored entry with this id, drops its map entries, then writes the
        // array back.
        val array = getJsonArray(INTERNAL_FLOWS)
        val index = array.indexOfFirst { RenderFlow.fromJson(it.toJsonAny())?.id == id }
        if (index < 0) {
            return false
        } else {
            array.remove(index)
            flowsById?.remove(id)
            flowExecutors?.remove(id)
            setValue(INTERNAL_FLOWS, array)
            return true
        }
    }

    companion object {
        const val INTERNAL_FLOWS = "internal_flows"
    }
}
