/*
 * Derives a module's default icon-set URI by passing its context's icon-set root to
 * AppContext.iconSetUri.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.AppContext
import org.lansaza.lib.render.RenderModule

object IconSetUriProvider : (RenderModule) -> String {
    override fun invoke(module: RenderModule): String {
        return AppContext.iconSetUri(module.kContext.iconSetRoot())
    }
}
