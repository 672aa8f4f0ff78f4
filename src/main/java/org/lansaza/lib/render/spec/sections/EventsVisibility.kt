/*
 * Shows the events section only for modules whose hasTouch() returns true.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule

object EventsVisibility : (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module.hasTouch()
    }
}
