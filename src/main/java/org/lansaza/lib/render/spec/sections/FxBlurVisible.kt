/*
 * Shows the blur setting when the gradient reports isBitmap, or otherwise when the mask's
 * hasBlur() holds; the mask is read only if the first test fails.
 */
package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxBlurVisible : (ModuleContext) -> Boolean {
    override fun invoke(context: ModuleContext): Boolean {
        return context.option(Gradient::class.java, "fx_gradient").isBitmap
                || context.option(MaskFilter::class.java, "fx_mask").hasBlur()
    }
}
