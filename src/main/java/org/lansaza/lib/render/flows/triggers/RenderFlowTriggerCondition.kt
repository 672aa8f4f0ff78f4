/*
 * Defines a condition that evaluates a task context to a Result<Boolean>, plus a factory that
 * wraps a lambda as one. The wrapper logs any Exception the lambda throws and returns it as a
 * failed Result.
 */
package org.lansaza.lib.render.flows.triggers

import androidx.annotation.AnyThread
import org.lansaza.lib.AppLog
import org.lansaza.lib.extensions.LogTags
import org.lansaza.lib.render.flows.RenderFlowTaskContext

/**
 * Condition evaluated for a [RenderFlowTrigger]
 */
interface RenderFlowTriggerCondition {

    @AnyThread
    fun evaluate(flowContext: RenderFlowTaskContext): Result<Boolean>

    /**
     * Wraps a lambda that gets the context, so it can read params and state through it.
     */
    companion object ConditionFactory {

        fun create(callable: (RenderFlowTaskContext) -> Result<Boolean>): RenderFlowTriggerCondition {
            return CallableCondition(callable)
        }

        private class CallableCondition(
            private val callable: (RenderFlowTaskContext) -> Result<Boolean>
        ) : RenderFlowTriggerCondition {
            override fun evaluate(flowContext: RenderFlowTaskContext): Result<Boolean> {
                return try {
                    callable(flowContext)
                } catch (e: Exception) {
                    AppLog.warnWithCause(LogTags.logTag(this), "Trigger failed", e)
                    Result.failure(e)
                }
            }
        }
    }
}
