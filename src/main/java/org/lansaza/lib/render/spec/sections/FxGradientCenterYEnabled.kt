/*
 * Enables the center Y slider only when the fx_gradient value has a center and fx_mask is not
 * masked; the mask is read only after hasCenter passes.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientCenterYEnabled : (ModuleContext) -> Boolean {

    override fun invoke(it: ModuleContext): Boolean {
        return it.getValue(Gradient::class.java, "fx_gradient").hasCenter()
                && !it.getValue(MaskFilter::class.java, "fx_mask").isMasked
    }
}
