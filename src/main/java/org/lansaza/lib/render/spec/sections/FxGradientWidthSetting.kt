package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * Slider for gradient width. The default of 100 is the top of FxGradientWidthRange, whose lower
 * bound is 1, so the default always passes the range check.
 */
internal object FxGradientWidthSetting {

    fun configure(moduleSetting: ModuleSetting.Builder<Int>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient_width)
        moduleSetting.setType(ModuleSettingType.PROGRESS)
        moduleSetting.setDefault(100)
        moduleSetting.setIcon(DrawableIds.ic_width)
        moduleSetting.setRange(FxGradientWidthRange)
        moduleSetting.setEnabledWhen(FxGradientWidthEnabled)
    }
}
