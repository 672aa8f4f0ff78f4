/*
 * Enables the gradient choice only while fx_mask equals MaskFilter.NONE; any other mask filter
 * disables it.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientEnabled : (ModuleContext) -> Boolean {
    override fun invoke(it: ModuleContext): Boolean {
        return it.getValue(MaskFilter::class.java, "fx_mask") == MaskFilter.NONE
    }
}
