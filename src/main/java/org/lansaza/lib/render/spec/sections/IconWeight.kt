/*
 * Gives the icon section HIGH weight for every module, ignoring the argument, which may be null.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.spec.model.ModuleSectionWeight

object IconWeight : (RenderModule?) -> ModuleSectionWeight {
    override fun invoke(module: RenderModule?): ModuleSectionWeight {
        return ModuleSectionWeight.HIGH
    }
}
