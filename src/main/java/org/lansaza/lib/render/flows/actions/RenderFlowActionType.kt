/*
 * Lists the kinds of action a flow can contain and resolves each kind to the ActionDef that
 * defines it, which code in this module reads through getRenderFlowActionDef.
 */
package org.lansaza.lib.render.flows.actions

import org.lansaza.lib.render.flows.actions.defs.ActionDef
import org.lansaza.lib.render.flows.actions.defs.DelayAction
import org.lansaza.lib.render.flows.actions.defs.FormulaAction
import org.lansaza.lib.render.flows.actions.defs.IntentUriAction
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionDocument
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetGlobal
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionSetLocalVar
import org.lansaza.lib.render.flows.actions.defs.RenderFlowActionStopIf
import org.lansaza.lib.render.flows.actions.defs.SendAction
import org.lansaza.lib.render.flows.actions.defs.WebGetAction

/**
 * Enumeration of available flow actions.
 */
enum class RenderFlowActionType {
    A_DELAY,
    A_GLOBAL,
    A_LOCAL,
    A_WGET,
    A_FORMULA,
    A_DOCUMENT,
    A_SEND_DATA,
    A_STOP_IF,
    A_INTENT_URI;

    /**
     * Each call returns the same shared definition for a type, not a fresh instance.
     */
    internal fun getRenderFlowActionDef(): ActionDef {
        // There is no else branch: the when is exhaustive over the enum, so a new constant without
        // a mapping fails to compile.
        return when (this) {
            A_DELAY -> DelayAction
            A_GLOBAL -> RenderFlowActionSetGlobal
            A_LOCAL -> RenderFlowActionSetLocalVar
            A_WGET -> WebGetAction
            A_FORMULA -> FormulaAction
            A_DOCUMENT -> RenderFlowActionDocument
            A_SEND_DATA -> SendAction
            A_STOP_IF -> RenderFlowActionStopIf
            A_INTENT_URI -> IntentUriAction
        }
    }
}
