package org.lansaza.lib.render.spec.sections

import resources.ResourceIds.drawable
import resources.ResourceIds.string
import org.lansaza.lib.render.spec.model.ModuleSetting.ModuleSettingBuilder
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * The default of 20 lies inside the validator's 1..720 range. The slider is shown only for bitmap
 * tile modes that have a width.
 */
internal val FxGradientWidthSetting: ModuleSettingBuilder<Int>.() -> Unit = {
    type(ModuleSettingType.PROGRESS)
    title(string.editor_settings_fx_gradient_width)
    icon(drawable.ic_width)
    defaultValue(20)
    validator = FxGradientWidthValidator
    visibleWhen(FxGradientWidthVisible)
}
