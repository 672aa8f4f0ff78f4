/*
 * Configures the bitmap filter choice as an option control defaulting to BitmapColorFilter.NONE,
 * shown when the gradient reports isBitmap or the mask reports isBgMask.
 */
package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal val FxBitmapFilterSetting: ModuleSetting.Builder<BitmapColorFilter>.() -> Unit = {
    title(string.editor_settings_bmp_filter)
    type(ModuleSettingType.OPTION)
    defaultValue(BitmapColorFilter.NONE)
    icon(drawable.ic_filter)
    visibleWhen(FxBitmapFilterVisible)
}
