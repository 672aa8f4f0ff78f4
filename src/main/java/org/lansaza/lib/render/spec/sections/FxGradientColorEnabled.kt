/*
 * Enables the gradient color picker only when fx_mask equals MaskFilter.NONE and the fx_gradient
 * value has a color; the gradient is read only if the mask check passes.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientColorEnabled : (ModuleContext) -> Boolean {

    override fun invoke(it: ModuleContext): Boolean {
        return it.getValue(MaskFilter::class.java, "fx_mask") == MaskFilter.NONE
                && it.getValue(Gradient::class.java, "fx_gradient").hasColor()
    }
}
