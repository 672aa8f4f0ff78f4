/*
 * Lets observers receive a task context once ready; defaults do nothing.
 */
package org.lansaza.lib.render.flows

interface RenderFlowTaskListener {
    fun onContextReady(fc: RenderFlowTaskContext) { }

}
