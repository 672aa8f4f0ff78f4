/*
 * Enables the gradient offset slider only when the fx_gradient value reports an offset and fx_mask
 * is not masked; the mask is read only after hasOffset passes.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxGradientOffsetEnabled : (ModuleContext) -> Boolean {

    override fun invoke(it: ModuleContext): Boolean {
        return it.getValue(Gradient::class.java, "fx_gradient").hasOffset()
                && !it.getValue(MaskFilter::class.java, "fx_mask").isMasked
    }
}
