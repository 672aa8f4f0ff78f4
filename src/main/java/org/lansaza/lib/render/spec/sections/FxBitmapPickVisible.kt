package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

/**
 * Will be visible if [Gradient] option is BITMAP and the [MaskFilter] is not masked
 */
internal object FxBitmapPickVisible : (ModuleContext) -> Boolean {
    /**
     * Same test as FxBitmapTileModeVisible, so the bitmap pick and tile mode settings always show
     * and hide together.
     */
    override fun invoke(context: ModuleContext): Boolean {
        // Both options must hold; a masked paint hides the picker even when the gradient is
        // BITMAP.
        return context.option(Gradient::class.java, "fx_gradient") == Gradient.BITMAP
                && !context.option(MaskFilter::class.java, "fx_mask").isMasked
    }
}
