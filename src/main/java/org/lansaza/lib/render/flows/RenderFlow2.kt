/*
 * Describes runnable flows that each carry an id, a type and parameters stored as strings. The
 * resolver turns a type name into a newly built trigger or action. Builders collect parameters
 * keyed by spec id, drop any value equal to the spec default, and hand out a copy of the map to
 * build(). resolveParam pairs a registered spec with its stored value for display.
 */
package org.lansaza.lib.render.flows

import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.render.flows.actions.RenderFlowAction
import org.lansaza.lib.render.flows.actions.RenderFlowActionType
import org.lansaza.lib.render.flows.params.RenderFlowParamSpec
import org.lansaza.lib.render.flows.params.RenderFlowParamValue
import org.lansaza.lib.render.flows.triggers.RenderFlowTrigger
import org.lansaza.lib.render.flows.triggers.RenderFlowTriggerType

interface RenderFlow2 {

    val id: String

    val type: Enum<*>

    val paramRegistry: RenderFlowParamRegistry

    val params: Map<String, RenderFlowParamValue>

    fun execute(fc: RenderFlowTaskContext)

    /**
     * Yields null when paramId is null or no spec is registered under it; an unset value reaches
     * toDisplayValue as null, so the spec decides how it is shown.
     */
    fun resolveParam(paramId: String?, fc: RenderFlowTaskContext?): String? {
        return paramId?.let {
            val e = paramRegistry.findParam<Any>(it)
            val value = params[it]?.value
            return e?.toDisplayValue(value, fc)
        }
    }

    companion object RenderFlowResolver {
        // Trigger types are matched first; action types only if no trigger could be built
        fun resolveFlow(taskTypeString: String?): RenderFlow2? {
            if (taskTypeString == null) {
                return null
            }
            // Compares each enum's toString ignoring case, so "foo" matches FOO.
            val type = RenderFlowTriggerType.values().firstOrNull { it.toString().equals(taskTypeString, true) }
            if (type != null) {
                // A null from the trigger builder falls through to the action lookup.
                RenderFlowTrigger.RenderFlowTriggerBuilder(type).build()?.let { return it }
            }
            val actionType = RenderFlowActionType.values().firstOrNull { it.toString().equals(taskTypeString, true) }
            if (actionType != null) {
                return RenderFlowAction.RenderFlowActionBuilder(actionType).build()
            }
            return null
        }
    }

    /**
     * The default id is "T" plus 7 random alphanumerics, 8 characters in all.
     */
    abstract class RenderFlowBuilder<X>(
        private var flowId: String = "T" + RandomStringUtils.randomAlphanumeric(7),
        private val flowParams: HashMap<String, RenderFlowParamValue> = HashMap()
    ) {
        /**
         * toMap returns a new map, so later puts don't change maps already handed out.
         */
        val params: Map<String, RenderFlowParamValue>
            get() = flowParams.toMap()

        abstract fun build(): X?

        fun setFlowId(id: String): RenderFlowBuilder<X> {
            this.flowId = id
            return this
        }

        // Values equal to the param default are not stored
        fun <T> putParam(param: RenderFlowParamSpec<T>, value: T): RenderFlowBuilder<X> {
            if (value == param.default) {
                flowParams.remove(param.id)
            } else {
                // Stores the spec's string form, not the raw value.
                flowParams[param.id] = RenderFlowParamValue.of(param.toStringValue(value))
            }
            return this
        }

        fun putParamString(param: RenderFlowParamSpec<*>, value: String): RenderFlowBuilder<X> {
            // The default check uses the parsed value, while the string is stored as given.
            if (param.fromString(value) == param.default) {
                flowParams.remove(param.id)
            } else {
                flowParams[param.id] = RenderFlowParamValue.of(value)
            }
            return this
        }

        fun putAllParams(params: Map<RenderFlowParamSpec<*>, RenderFlowParamValue>): RenderFlowBuilder<X> {
            params.forEach {
                val value = it.value
                // Entries are keyed by spec id, so two specs sharing an id leave only the last one
                // visited.
                if (it.key.fromString(value?.value) == it.key.default) {
                    flowParams.remove(it.key.id)
                } else {
                    flowParams[it.key.id] = value
                }
            }
            return this
        }

        fun getFlowId(): String {
            return flowId
        }
    }

}
