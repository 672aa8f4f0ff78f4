/*
 * Configures the bitmap tile mode as an option control defaulting to BitmapTileMode.FIT_CENTER,
 * shown only when the gradient equals Gradient.BITMAP and the mask is not masked.
 */
package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.options.BitmapTileMode
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal val FxBitmapTileModeSetting: ModuleSetting.Builder<BitmapTileMode>.() -> Unit = {
    title(string.editor_settings_fx_gradient_bitmap_mode)
    type(ModuleSettingType.OPTION)
    defaultValue(BitmapTileMode.FIT_CENTER)
    icon(drawable.ic_scale)
    visibleWhen(FxBitmapTileModeVisible)
}
