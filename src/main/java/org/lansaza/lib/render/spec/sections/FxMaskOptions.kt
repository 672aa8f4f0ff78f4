/*
 * Builds a new list on each call of the mask choices to show disabled for the context's secondary
 * module. The two checks are independent, so an off-root module that is not a shape, while
 * animations exist, gets all four entries.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.AppContext
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.ShapeModule
import org.lansaza.lib.render.spec.model.ModuleContext

/**
 * The mask entries shown disabled: background and blurred masks off the root while the context has
 * animations, and the clip masks on any module that is not a shape.
 */
internal object FxMaskOptions : (ModuleContext) -> List<MaskFilter> {
    override fun invoke(context: ModuleContext): List<MaskFilter> {
        val disabled = mutableListOf<MaskFilter>()
        // Root modules keep the background and blurred masks even while there are animations; only
        // off-root modules lose them.
        if (!context.secondaryModule.onRoot() && AppContext.getInstance().hasAnimations()) {
            disabled.add(MaskFilter.BACKGROUND)
            disabled.add(MaskFilter.BLURRED)
        }
        if (context.secondaryModule !is ShapeModule) {
            disabled.add(MaskFilter.CLIP_ALL)
            disabled.add(MaskFilter.CLIP_NEXT)
        }
        return disabled
    }
}
