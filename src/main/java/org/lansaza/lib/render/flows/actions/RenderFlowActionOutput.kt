package org.lansaza.lib.render.flows.actions

/**
 * What an action hands to the next action of the flow.
 */
enum class RenderFlowActionOutput {
    /** A text value. */
    TEXT,

    /** Data, such as a downloaded file. */
    DATA,

    /** The input it got, unchanged: the action's own result is not passed on. */
    CLONE,
}
