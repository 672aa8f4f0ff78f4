package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

/**
 * Will be visible if [Gradient] option is BITMAP and the [MaskFilter] is not masked
 */
internal object FxBitmapTileModeVisible : (ModuleContext) -> Boolean {
    /**
     * Keep in step with FxBitmapPickVisible: the tile mode only matters while a bitmap can be
     * picked.
     */
    override fun invoke(context: ModuleContext): Boolean {
        // Needs the exact BITMAP gradient and an unmasked fx_mask.
        return context.option(Gradient::class.java, "fx_gradient") == Gradient.BITMAP
                && !context.option(MaskFilter::class.java, "fx_mask").isMasked
    }
}
