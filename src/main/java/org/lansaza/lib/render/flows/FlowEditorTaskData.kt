/*
 * Pairs a flow task with one editable entry per parameter spec in its registry. create reads each
 * spec's stored value from task.params by id, so a missing value reaches normalizeValue and
 * toDisplayValue as null. withParam and findParamValue then match entries by spec id.
 */
package org.lansaza.lib.render.flows

import org.lansaza.lib.render.flows.params.RenderFlowParamData

/**
 * Describe a data for a task in an editor
 */
data class FlowEditorTaskData(
    val task: RenderFlow2,
    val data: List<RenderFlowParamData<*>>,
) {
    val parameters: List<RenderFlowParamData<*>> get() = data
    val taskDefinition: RenderFlow2 get() = task

    fun findParamValue(paramId: String): String? {
        // Returns the display value of the first entry whose spec id matches, or null when none
        // matches.
        return data.find { it.spec.id == paramId }?.displayValue
    }

    /**
     * Return a new [FlowEditorTaskData] with a new param
     */
    fun withParam(data: RenderFlowParamData<*>): FlowEditorTaskData {
        // Replaces by spec id and keeps list order; an id with no entry is not appended, so the
        // copy then holds the same entries.
        return copy(data = this.data.map {
            if (it.spec.id == data.spec.id) {
                data
            } else {
                it
            }
        })
    }

    companion object FlowEditorTaskDataFactory {
        /**
         * Create a Task data from a [RenderFlow2] definition
         */
        fun create(task: RenderFlow2, fc: RenderFlowTaskContext?): FlowEditorTaskData {
            val sp = task.paramRegistry.params.map {
                RenderFlowParamData(
                    spec = it,
                    stringValue = it.normalizeValue(task.params[it.id]?.value),
                    displayValue = it.toDisplayValue(task.params[it.id]?.value, fc),
                    parseError = null
                )
            }
            return FlowEditorTaskData(
                task = task,
                data = sp
            )
        }

    }
}
