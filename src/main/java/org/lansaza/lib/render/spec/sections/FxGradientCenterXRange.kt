/*
 * Accepts center X values from 0 to 100 inclusive; the context argument is ignored.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientCenterXRange : (ModuleContext, Int) -> Boolean {
    override fun invoke(context: ModuleContext, value: Int): Boolean {
        return (value in 0..100)
    }
}
