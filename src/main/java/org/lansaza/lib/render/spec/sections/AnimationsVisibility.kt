/*
 * Shows the animations section only for modules whose hasAnimation() returns true.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule

object AnimationsVisibility : (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module.hasAnimation()
    }
}
