/*
 * Runs the same check as the amount visibility but ends with hasColor(). The parentheses group the
 * gradient and mask tests; without them, && would bind tighter and pair hasColor() with the mask
 * test alone.
 */
package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

internal object FxBitmapFilterColorVisible : (ModuleContext) -> Boolean {
        override fun invoke(context: ModuleContext): Boolean {
            return (context.option(Gradient::class.java, "fx_gradient").isBitmap
                        || context.option(MaskFilter::class.java, "fx_mask").isBgMask)
                && context.option(BitmapColorFilter::class.java, "fx_bitmap_filter").hasColor()
        }
}
