/*
 * A flow is stored and read as JSON with a shared kotlinx.serialization setup. Its tasks list is
 * the triggers followed by the actions. The Builder edits one mixed list of tasks by id. build()
 * splits that list back into triggers and actions, and the flow's target device decides through
 * BuildEnv whether it runs in this package.
 */
package org.lansaza.lib.render.flows

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.config.BuildEnv
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger

/**
 * A flow of a preset: a name, the triggers that start it and the actions it then runs in order.
 * Stored as JSON in the flows layer.
 */
@Serializable
data class RenderFlow(
    @SerialName("id")
    val id: String,
    @SerialName("name")
    val name: String,
    @SerialName("target")
    val targetDevice: RenderFlowTargetDevice = RenderFlowTargetDevice.ANY,
    @SerialName("triggers")
    val triggers: List<RenderFlowTrigger> = emptyList(),
    @SerialName("actions")
    val actions: List<RenderFlowAction> = emptyList(),
) {
    /** The triggers, then the actions. */
    val tasks: List<RenderFlow2>
        get() = triggers + actions

    /** Whether the flow runs here: a flow made for the phone or the watch runs only there. */
    val isEnabled: Boolean
        get() = when (targetDevice) {
            // PHONE runs in every package that is not a watch face package, WATCH only in one that
            // is.
            RenderFlowTargetDevice.PHONE -> !BuildEnv.isWatchfacePackage()
            RenderFlowTargetDevice.WATCH -> BuildEnv.isWatchfacePackage()
            RenderFlowTargetDevice.ANY -> true
        }

    /** Returns this flow as JSON, the form [fromJson] reads. */
    fun toJson(): String = json.encodeToString(serializer(), this)

    /**
     * Builds a flow: a new one with a name, or a copy of another to change.
     */
    class Builder private constructor(
        private val id: String,
        private var name: String,
        private var targetDevice: RenderFlowTargetDevice,
        private val tasks: MutableList<RenderFlow2>,
    ) {
        /** A new flow named [name], with a new id and no task. */
        constructor(name: String) : this(
            "F" + RandomStringUtils.randomAlphanumeric(7), name, RenderFlowTargetDevice.ANY, mutableListOf()
        )

        /** A copy of [flow], keeping its id. */
        constructor(flow: RenderFlow) : this(flow.id, flow.name, flow.targetDevice, flow.tasks.toMutableList())

        // Renaming keeps the id, so a renamed copy still replaces the same flow.
        fun setName(name: String): Builder = apply { this.name = name }

        fun setTargetDevice(device: RenderFlowTargetDevice): Builder = apply { this.targetDevice = device }

        /** Adds [task] after the others, or puts it in place of the task with the same id. */
        fun addTask(task: RenderFlow2): Builder = apply {
            // A replaced task keeps its position: with [A, B, C], adding a new B with B's id gives
            // [A, B', C], while a new id is appended.
            val index = tasks.indexOfFirst { it.id == task.id }
            if (index >= 0) tasks[index] = task else tasks.add(task)
        }

        fun addTrigger(trigger: RenderFlowTrigger): Builder = addTask(trigger)

        fun addAction(action: RenderFlowAction): Builder = addTask(action)

        /** Removes the task with id [taskId], if there is one. */
        fun removeTask(taskId: String): Builder = apply { tasks.removeAll { it.id == taskId } }

        /**
         * Moves the task [fromId] to the place of the task [toId]; nothing moves unless both are
         * tasks of this flow.
         */
        fun moveTask(fromId: String, toId: String): Builder = apply {
            val from = tasks.indexOfFirst { it.id == fromId }
            val to = tasks.indexOfFirst { it.id == toId }
            // The target index is taken before the removal, so moving forward lands after the
            // target and moving back lands before it. With [A, B, C, D], moveTask(A, C) gives [B,
            // C, A, D], and moveTask(D, B) gives [A, D, B, C].
            if (from >= 0 && to >= 0) tasks.add(to, tasks.removeAt(from))
        }

        // filterIsInstance keeps the order within each kind, but a trigger placed after an action
        // still ends up in triggers, so the built flow's tasks always list triggers first. A task
        // of neither kind is dropped.
        fun build(): RenderFlow = RenderFlow(
            id = id,
            name = name,
            targetDevice = targetDevice,
            triggers = tasks.filterIsInstance<RenderFlowTrigger>(),
            actions = tasks.filterIsInstance<RenderFlowAction>(),
        )
    }

    companion object {
        /**
         * ignoreUnknownKeys lets JSON with members this class lacks still decode, and
         * encodeDefaults writes target, triggers and actions even when they hold their defaults.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        /** Reads a flow from JSON; returns null when [data] is null or not a flow. */
        fun fromJson(data: String?): RenderFlow? {
            // A null, empty or whitespace-only string gives null without trying to parse it.
            if (data.isNullOrBlank()) return null
            return try {
                // Any decoding failure, malformed JSON or a missing id or name alike, yields null
                // instead of an exception.
                json.decodeFromString(serializer(), data)
            } catch (e: Exception) {
                null
            }
        }
    }
}
