/*
 * Decides whether the filter amount setting shows. The bitmap-or-background-mask check runs first,
 * and the fx_bitmap_filter option is read only when that check passes, with its hasAmount() then
 * deciding the result.
 */
package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxBitmapFilterAmountVisible : (ModuleContext) -> Boolean {
    override fun invoke(context: ModuleContext): Boolean {
        return (context.option(Gradient::class.java, "fx_gradient").isBitmap
                    || context.option(MaskFilter::class.java, "fx_mask").isBgMask)
                && context.option(BitmapColorFilter::class.java, "fx_bitmap_filter").hasAmount()
    }
}
