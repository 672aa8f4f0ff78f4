package org.lansaza.lib.render.spec.sections

import kotlin.Boolean
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleContext

/**
 * Will be visible if [Gradient] option is a bitmap or the [MaskFilter] is a background mask
 */
internal object FxBitmapFilterVisible : (ModuleContext) -> Boolean {
    /**
     * Wider than the bitmap pick rule: it uses isBitmap rather than equality with BITMAP, and it
     * also shows for a background mask.
     */
    override fun invoke(context: ModuleContext): Boolean {
        // Either condition alone is enough; the mask state does not hide this setting.
        return context.option(Gradient::class.java, "fx_gradient").isBitmap
                || context.option(MaskFilter::class.java, "fx_mask").isBgMask
    }
}
