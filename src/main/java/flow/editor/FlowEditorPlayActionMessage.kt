/*
 * Pairs an integer severity with message text as one immutable value.
 */
package flow.editor

data class FlowEditorPlayActionMessage(
    val severity: Int,
    val message: String,
)
