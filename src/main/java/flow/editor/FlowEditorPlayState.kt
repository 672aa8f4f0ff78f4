/*
 * Tracks per-task action state by task id, plus an optional completed-seconds count; each update
 * copies the map and returns a new state, leaving this one untouched.
 */
package flow.editor

data class FlowEditorPlayState(
    val actionStateMap: Map<String, FlowEditorPlayActionState> = emptyMap(),
    val completedSeconds: Int? = null,
) {
    fun clearTask(taskId: String): FlowEditorPlayState {
        return copy(
            actionStateMap = actionStateMap.toMutableMap().apply {
                // An unknown id gets a fresh entry, so clearing it still records running = false.
                val state = getOrElse(taskId) { FlowEditorPlayActionState() }
                this[taskId] = state.copy(running = false)
            }
        )
    }

    fun addMessage(
        taskId: String,
        severity: Int,
        message: String
    ): FlowEditorPlayState {
        return copy(
            actionStateMap = actionStateMap.toMutableMap().apply {
                // A first message for an unseen task marks it running, e.g. addMessage("a", 1,
                // "x") on an empty map yields "a" with running = true and one message.
                val state = getOrElse(taskId) {
                    FlowEditorPlayActionState(
                        running = true,
                    )
                }
                this[taskId] = state.addMessage(severity, message)
            }
        )
    }
}
