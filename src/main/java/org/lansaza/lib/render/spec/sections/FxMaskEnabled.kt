/*
 * Predicate over a ModuleContext that looks only at its secondary module: a module on the root
 * always passes, and any other module passes only when it is a shape.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.ShapeModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleContext

/**
 * The mask can be chosen on the root module, or on a shape whose parent is not a stack layer.
 */
internal object FxMaskEnabled : (ModuleContext) -> Boolean {
    override fun invoke(context: ModuleContext): Boolean {
        val module = context.secondaryModule
        return module.onRoot() || (module is ShapeModule && module.parent !is StackLayerModule)
    }
}
