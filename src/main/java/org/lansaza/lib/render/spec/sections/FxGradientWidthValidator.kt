/*
 * Accepts a gradient width only within 1..720 inclusive, so 0 fails while 1 and 720 pass.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientWidthValidator : (ModuleContext, Int) -> Boolean {
    override fun invoke(context: ModuleContext, width: Int): Boolean = isValidWidth(context, width)

    fun isValidWidth(context: ModuleContext, width: Int): Boolean = width in 1..720
}
