/*
 * A serializable render-flow trigger that stores an id, a type and param values, and takes its
 * param registry, condition and execution from the type's shared definition object. Code outside
 * the class gets instances from the nested builder or by deserialization, since the constructor is
 * private. The companion maps each type name to its definition's spec.
 */
package org.lansaza.lib.render.flows.triggers

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.render.flows.RenderFlow2
import org.lansaza.lib.render.flows.RenderFlowParamRegistry
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParamValue

@Serializable
data class RenderFlowTrigger private constructor(
    @SerialName("id")
    override val id: String,
    @SerialName("type")
    override val type: RenderFlowTriggerType,
    @SerialName("params")
    override val params: Map<String, RenderFlowParamValue> = mapOf(),
) : RenderFlow2 {

    @Transient
    override val paramRegistry: RenderFlowTriggerSpec = type.renderFlowTriggerDef.definition

    @Transient
    val condition: RenderFlowTriggerCondition = type.renderFlowTriggerDef.action

    override fun execute(fc: RenderFlowTaskContext) {
        // This delegates to the type's definition with the task context; the trigger's params are
        // not passed as an argument.
        type.renderFlowTriggerDef.onContextReady(fc)
    }

    internal class RenderFlowTriggerBuilder(
        private val type: RenderFlowTriggerType,
        id: String = "TT${RandomStringUtils.randomAlphanumeric(6)}",
        params: HashMap<String, RenderFlowParamValue> = hashMapOf(),
    ) : RenderFlow2.RenderFlowBuilder<RenderFlowTrigger>(id, params) {

        /**
         * Params are copied into a new HashMap, so edits made through the builder leave the source
         * trigger's map unchanged.
         */
        constructor(trigger: RenderFlowTrigger) : this(trigger.type, trigger.id, HashMap(trigger.params))

        override fun build(): RenderFlowTrigger {
            return RenderFlowTrigger(
                id = getFlowId(),
                type = type,
                params = params,
            )
        }
    }

    companion object {
        val specs: Map<String, RenderFlowParamRegistry>
            get() {
                // The map is rebuilt on each access, and its keys are enum constant names such as
                // "T_CRON".
                return RenderFlowTriggerType.values()
                    .associate { it.toString() to it.renderFlowTriggerDef.definition }
                    .toMap()
            }

        /** The trigger types a picker offers: [specs]. */
        fun pickerOptions(): Map<String, RenderFlowParamRegistry> = specs
    }

}
