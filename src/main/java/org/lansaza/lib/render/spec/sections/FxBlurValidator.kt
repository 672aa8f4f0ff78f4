/*
 * Accepts a blur only within 0..200 inclusive, so 200 passes while 205, one step past the top,
 * fails.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxBlurValidator : (ModuleContext, Int) -> Boolean {
    override fun invoke(context: ModuleContext, blur: Int): Boolean = isValidBlur(context, blur)

    fun isValidBlur(context: ModuleContext, blur: Int): Boolean = blur in 0..200
}
