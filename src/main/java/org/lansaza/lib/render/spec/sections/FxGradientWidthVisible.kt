package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.BitmapTileMode
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

/**
 * Will be visible if [Gradient] option is BITMAP, the [BitmapTileMode] has a width
 * and the [MaskFilter] is not masked
 */
internal object FxGradientWidthVisible : (ModuleContext) -> Boolean {
    /**
     * Adds one condition to the bitmap pick rule: the tile mode chosen in fx_gradient_bitmap_mode
     * must report hasWidth().
     */
    override fun invoke(context: ModuleContext): Boolean {
        // All three checks must pass; any one failing hides the width slider.
        return context.option(Gradient::class.java, "fx_gradient") == Gradient.BITMAP
                && context.option(BitmapTileMode::class.java, "fx_gradient_bitmap_mode").hasWidth()
                && !context.option(MaskFilter::class.java, "fx_mask").isMasked
    }
}
