package org.lansaza.lib.floweditor.ui

import org.lansaza.lib.render.flows.FlowEditorTaskData

/**
 * What the user does on the flow editor screen; the activity hands each to the view model.
 */
sealed class FlowEditorEvent {
    /** Opens the trigger picker. */
    object AddTrigger : FlowEditorEvent()

    /** Opens the list of action types. */
    object AddAction : FlowEditorEvent()

    /** Adds a task of the picked type (a trigger or action type name). */
    data class AddTask(val type: String) : FlowEditorEvent()

    /** Opens the parameters of a task. */
    data class EditTask(val taskId: String) : FlowEditorEvent()

    /** Removes a task. */
    data class RemoveTask(val taskId: String) : FlowEditorEvent()

    /** Moves an action to the place of another. */
    data class MoveAction(val fromId: String, val toId: String) : FlowEditorEvent()

    /** Changes the text of a parameter of the open task. */
    data class SetParam(val paramId: String, val value: String) : FlowEditorEvent()

    /** Stores the open task's parameters into the flow. */
    data class ApplyTask(val taskData: FlowEditorTaskData) : FlowEditorEvent()

    /** Closes the open sheet or dialog. */
    object Close : FlowEditorEvent()

    /** Runs the flow as a test. */
    object Test : FlowEditorEvent()

    /** Copies the flow, as JSON, to the clipboard. */
    object Copy : FlowEditorEvent()

    /** Ends editing, returning the flow when [save]. */
    data class Finish(val save: Boolean) : FlowEditorEvent()

    /** Dismisses a shown error. */
    data class DismissError(val errorId: Long) : FlowEditorEvent()
}
