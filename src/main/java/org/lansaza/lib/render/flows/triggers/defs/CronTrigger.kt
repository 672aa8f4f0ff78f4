/*
 * Fires a render flow on a cron schedule by keeping the next due time, in epoch seconds, in the
 * flow's state. The first check only stores the next run and does not fire; later checks fire once
 * the stored time has passed and then store the following run, computed with cron-utils from the
 * current time.
 */
package org.lansaza.lib.render.flows.triggers.defs

import com.cronutils.model.Cron
import com.cronutils.model.field.CronFieldName
import com.cronutils.model.time.ExecutionTime
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.render.flows.params.FlowParam
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerCondition
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerSpec
import java.time.Instant
import java.time.ZonedDateTime

/**
 * [Trigger] that triggers a flow based on a cron expression
 */
object CronTrigger : Trigger {

    /**
     * Missing or 0 means nothing is scheduled yet.
     */
    private const val NEXT_TRIGGER_KEY = "next_trigger"

    val cronParam = FlowParam.CronString(
        id = "cron_string",
        titleResId = resources.AppResources.StringResources.flow_param_cron_string,
        default = FlowParam.CronString.parseExpression("0 0 * * *")
    )

    override val definition: RenderFlowTriggerSpec = RenderFlowTriggerSpec(
        titleResId = resources.AppResources.StringResources.flow_action_cron,
        iconResId = resources.AppResources.DrawableResources.ic_function_tu,
        params = listOf(
            cronParam
        )
    )

    override val action: RenderFlowTriggerCondition = RenderFlowTriggerCondition.ConditionFactory.create { fc ->
        val now = fc.now
        fc.applyUpdates(UpdateFlags.FLAG_UPDATE_CLOCK)

        val cronStr = fc.getParamValue<Cron>(cronParam)

        cronStr.retrieve(CronFieldName.SECOND)

        // A missing or non-Long value falls back to 0, which sends the check down the scheduling
        // branch.
        val nextTrigger = fc.state[NEXT_TRIGGER_KEY] as? Long ?: 0L
        val nextIn = nextTrigger - now.toEpochSecond()

        fc.logger.debug("Cron check@$now, next:${nextIn}s")
        if (nextTrigger == 0L) {
            val nextRun = computeNextRun(cronStr, now)
            fc.logger.info("Cron scheduled in ${nextRun - now.toEpochSecond()}s")
            fc.state[NEXT_TRIGGER_KEY] = computeNextRun(cronStr, now)
            Result.success(false)
        } else {
            val triggerAt = ZonedDateTime.ofInstant(Instant.ofEpochSecond(nextTrigger), now.getZone())
            // The comparison is strict, so a due time equal to now waits for a later check.
            // Example: stored 1000 and now 1005 fires, then stores the first run after 1005, so
            // several missed runs produce a single firing.
            if (triggerAt.isBefore(now)) {
                val nextRun = computeNextRun(cronStr, now)
                fc.logger.info(
                    "Cron schedule triggered: $triggerAt < $now, " +
                            "next in ${nextTrigger - now.toEpochSecond()}s"
                )
                fc.state[NEXT_TRIGGER_KEY] = nextRun
                Result.success(true)
            } else {
                Result.success(false)
            }
        }
    }

    /**
     * Computes the next run of a cron expression after [from], in epoch seconds
     */
    private fun computeNextRun(cronExpression: Cron, from: ZonedDateTime): Long {
        val executionTime = ExecutionTime.forCron(cronExpression)
        val nextExecution = executionTime.nextExecution(from)
        // Optional.get throws if the expression has no further execution.
        return nextExecution.get().toEpochSecond()
    }

}
