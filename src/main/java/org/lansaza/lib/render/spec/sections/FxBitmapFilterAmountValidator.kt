/*
 * Accepts a filter amount only within 0..100 inclusive, so 0 and 100 pass while -1 or 101 fail.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxBitmapFilterAmountValidator :  (ModuleContext, Int) -> Boolean {
    override fun invoke(context: ModuleContext, amount: Int): Boolean = isValidAmount(context, amount)

    fun isValidAmount(context: ModuleContext, amount: Int): Boolean = amount in 0..100
}
