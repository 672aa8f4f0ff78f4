/*
 * Receives two kinds of events from a running flow: status changes tied to an action, and lines
 * logged by any task. create builds a watcher that only writes both kinds to the app log under one
 * tag, mapping each log level to the matching AppLog call.
 */
package org.lansaza.lib.render.flows

import org.lansaza.lib.AppLog
import org.lansaza.lib.render.flows.actions.RenderFlowAction

/**
 * Follows the runs of a flow: which action runs, in what status, and the lines its tasks log.
 */
interface RenderFlowWatcher {

    /** Called when [action] of the flow [flowId] starts or the run's [status] changes. */
    fun onStatusChanged(flowId: String, action: RenderFlowAction, status: RenderFlowStatus)

    /** Called for every line a task of the flow [flowId] logs. */
    fun onLog(flowId: String, task: RenderFlow2, level: FlowLogger.Level, text: String)

    companion object {
        /**
         * Returns a watcher that writes status changes and task lines to the app log under [tag];
         * debug lines only when debug logging is on.
         */
        fun create(tag: String): RenderFlowWatcher = object : RenderFlowWatcher {
            override fun onStatusChanged(flowId: String, action: RenderFlowAction, status: RenderFlowStatus) {
                // A status line names the flow, the action's id and the new status, for example
                // "Flow F1: TA2 (RUNNING)".
                AppLog.info(tag, "Flow $flowId: ${action.id} ($status)")
            }

            override fun onLog(flowId: String, task: RenderFlow2, level: FlowLogger.Level, text: String) {
                // Each line carries the flow and task ids, so lines from several tasks in the same
                // log can be told apart.
                val line = "Flow $flowId, task ${task.id}: $text"
                when (level) {
                    FlowLogger.Level.DEBUG -> AppLog.debug(tag, line)
                    FlowLogger.Level.INFO -> AppLog.info(tag, line)
                    FlowLogger.Level.ERROR -> AppLog.error(tag, line)
                }
            }
        }
    }
}
