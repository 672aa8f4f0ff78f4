/*
 * Matches only render modules that are PaintModule instances, subclasses included.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.PaintModule
import org.lansaza.lib.render.RenderModule

internal object FxPaintModuleFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean = module is PaintModule
}
