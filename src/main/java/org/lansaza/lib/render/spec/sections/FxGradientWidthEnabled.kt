/*
 * Enables the gradient width slider only when the fx_gradient value has a width and fx_mask is not
 * masked; the mask is read only after hasWidth passes.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientWidthEnabled : (ModuleContext) -> Boolean {

    override fun invoke(it: ModuleContext): Boolean {
        return it.getValue(Gradient::class.java, "fx_gradient").hasWidth()
                && !it.getValue(MaskFilter::class.java, "fx_mask").isMasked
    }
}
