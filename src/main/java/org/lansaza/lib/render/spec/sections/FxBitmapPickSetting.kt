/*
 * Configures the bitmap picker as a URI bitmap control with an empty default string, shown only
 * when FxBitmapPickVisible returns true.
 */
package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal val FxBitmapPickSetting: ModuleSetting.Builder<String>.() -> Unit = {
    title(string.editor_settings_wallpaper_bitmap_pick)
    type(ModuleSettingType.URI_BITMAP)
    defaultValue("")
    icon(drawable.ic_bitmap)
    visibleWhen(FxBitmapPickVisible)
}
