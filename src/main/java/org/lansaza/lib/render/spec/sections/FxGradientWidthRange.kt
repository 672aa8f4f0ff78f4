/*
 * Accepts width values from 1 to 100 inclusive, so zero is rejected; the context argument is
 * ignored.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientWidthRange : (ModuleContext, Int) -> Boolean {
    override fun invoke(context: ModuleContext, value: Int): Boolean {
        return (value in 1..100)
    }
}
