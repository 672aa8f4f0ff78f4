package org.lansaza.lib.render.flows

/**
 * This trait can be used to observe job cancellation and completion
 */
interface RenderFlowJobListener {
    /**
     * Polled by job runners to decide whether to stop.
     */
    fun isJobCancelled(jobId: String): Boolean
    fun onJobFinished(job: RenderFlowExecutor)
}
