/*
 * Shows the font-icon section only when the module is a FontIconModule instance.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.FontIconModule
import org.lansaza.lib.render.RenderModule

object IconVisibility : (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module is FontIconModule
    }
}
