/*
 * Immutable record of whether an action is running and the messages it has logged, oldest first.
 */
package flow.editor

data class FlowEditorPlayActionState(
    val running: Boolean = false,
    val messages: List<FlowEditorPlayActionMessage> = emptyList(),
) {
    /**
     * Copies the list, so this instance stays unchanged, and keeps running as it was.
     */
    fun addMessage(severity: Int, message: String): FlowEditorPlayActionState {
        return copy(
            messages = messages.toMutableList().apply {
                add(FlowEditorPlayActionMessage(severity, message))
            }
        )
    }
}
