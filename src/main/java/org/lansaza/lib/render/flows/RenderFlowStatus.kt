package org.lansaza.lib.render.flows

/**
 * The state of a flow run, as published by [RenderFlowExecutor] to its watcher.
 */
enum class RenderFlowStatus {
    /** Nothing runs and no run is pending. */
    IDLE,

    /** A trigger fired: the flow waits for its turn to run. */
    READY,

    /** The flow's actions are being executed. */
    RUNNING,
}
