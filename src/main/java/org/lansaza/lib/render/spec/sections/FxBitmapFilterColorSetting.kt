/*
 * Configures the bitmap filter color setting as a color control with a hex string default, shown
 * only when FxBitmapFilterColorVisible returns true.
 */
package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal val FxBitmapFilterColorSetting: ModuleSetting.Builder<String>.() -> Unit = {
    title(string.editor_settings_bmp_filter_color)
    type(ModuleSettingType.COLOR)
    defaultValue("#FFFF0000")
    icon(drawable.ic_color)
    visibleWhen(FxBitmapFilterColorVisible)
}
