/*
 * Defines a single-method flow action that takes an incoming value and returns a Result, and a
 * factory that wraps a lambda so exceptions it throws become logged failures instead of escaping.
 */
package org.lansaza.lib.render.flows.actions

import androidx.annotation.WorkerThread
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.render.flows.RenderFlowTaskContext

/**
 * Base interface for any action of a flow.
 */
fun interface RenderFlowAction2 {
    @WorkerThread
    fun execute(flowContext: RenderFlowTaskContext, lastData: FlowValue<*>): Result<FlowValue<*>>

    companion object Factory {

        /**
         * Creates an action based on a kotlin callable
         */
        fun create(callable: (RenderFlowTaskContext, FlowValue<*>) -> Result<FlowValue<*>>): RenderFlowAction2 {
            return object : RenderFlowAction2 {
                override fun execute(
                    flowContext: RenderFlowTaskContext,
                    lastData: FlowValue<*>
                ): Result<FlowValue<*>> {
                    // Only Exception is caught, so Errors still propagate. Any other failure is
                    // logged as a warning and returned as Result.failure.
                    return try {
                        callable(flowContext, lastData)
                    } catch (e: Exception) {
                        AppLog.warnWithCause(LogTags.logTag(this), "Task failed", e)
                        Result.failure(e)
                    }
                }
            }
        }
    }
}
