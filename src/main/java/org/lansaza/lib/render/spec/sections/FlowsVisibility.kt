package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.FlowsLayerModule
import org.lansaza.lib.render.KomponentModule
import org.lansaza.lib.render.RenderModule

/**
 * Non-flow layers never show the section; a null hidesFlows result still counts as shown.
 */
object FlowsVisibility : (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        if (module !is FlowsLayerModule) return false
        // Shown unless the module is a komponent that hides its flows
        return (module as? KomponentModule)?.hidesFlows() != true
    }
}
