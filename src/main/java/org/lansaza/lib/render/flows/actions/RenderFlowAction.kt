/*
 * A flow action persists only id, type and parameter values. Its spec and handler are transient
 * and looked up again from the type's definition each time an instance is created, including after
 * decoding. Instances come only from the builder, because the constructor is private. execute only
 * passes the task context to the definition; the real work runs through the handler. specs lists
 * every action type's spec by type name.
 */
package org.lansaza.lib.render.flows.actions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import org.apache.commons.lang3.RandomStringUtils
import org.lansaza.lib.render.flows.RenderFlow2
import org.lansaza.lib.render.flows.RenderFlowParamRegistry
import org.lansaza.lib.render.flows.RenderFlowTaskContext
import org.lansaza.lib.render.flows.params.RenderFlowParamValue

/**
 * An action of a flow: its type and the values of its parameters. The work is done by the type's
 * definition; new instances come from [RenderFlowActionBuilder].
 */
@Serializable
data class RenderFlowAction private constructor(
    @SerialName("id")
    override val id: String,
    @SerialName("type")
    override val type: RenderFlowActionType,
    @SerialName("params")
    override val params: Map<String, RenderFlowParamValue> = mapOf(),
) : RenderFlow2 {

    /** Derived from the type, so it always matches the type after reading. */
    @Transient
    override val paramRegistry: RenderFlowActionSpec = type.getRenderFlowActionDef().spec

    /** Runs the action on the value the previous action gave. */
    @Transient
    val handler: RenderFlowAction2 = type.getRenderFlowActionDef().executor

    /**
     * Hands the context to the type's definition, so it can resolve what it needs before a run;
     * the action itself runs through [handler].
     */
    override fun execute(fc: RenderFlowTaskContext) {
        // The definition is looked up from the type on each call rather than taken from a stored
        // field.
        type.getRenderFlowActionDef().onContextReady(fc)
    }

    /**
     * Without an explicit id, each builder makes a new id of "TA" plus six random alphanumeric
     * characters.
     */
    class RenderFlowActionBuilder(
        private val type: RenderFlowActionType,
        id: String = "TA${RandomStringUtils.randomAlphanumeric(6)}",
        params: HashMap<String, RenderFlowParamValue> = hashMapOf(),
    ) : RenderFlow2.RenderFlowBuilder<RenderFlowAction>(id, params) {

        /** Copies the params, so builder edits leave [action] as it is. */
        constructor(action: RenderFlowAction) : this(action.type, action.id, HashMap(action.params))

        /**
         * The id and params come from the base builder, so edits made there are what the built
         * action holds.
         */
        override fun build(): RenderFlowAction = RenderFlowAction(
            id = getFlowId(),
            type = type,
            params = params,
        )
    }

    /**
     * specs is rebuilt on every read, one entry per action type.
     */
    companion object {
        /** The action types, keyed by type name, as the triggers are keyed. */
        val specs: Map<String, RenderFlowParamRegistry>
            get() = RenderFlowActionType.values().associate { it.toString() to it.getRenderFlowActionDef().spec }
    }
}
