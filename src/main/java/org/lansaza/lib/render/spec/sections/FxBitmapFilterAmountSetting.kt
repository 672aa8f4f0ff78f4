/*
 * Configures the bitmap filter amount setting as a progress control that starts at 0, is accepted
 * only by FxBitmapFilterAmountValidator and is shown only when FxBitmapFilterAmountVisible returns
 * true.
 */
package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal val FxBitmapFilterAmountSetting: ModuleSetting.Builder<Int>.() -> Unit = {
    title(string.editor_settings_bmp_filter_amount)
    type(ModuleSettingType.PROGRESS)
    defaultValue(0)
    validator = FxBitmapFilterAmountValidator
    icon(drawable.ic_amount)
    visibleWhen(FxBitmapFilterAmountVisible)
}
