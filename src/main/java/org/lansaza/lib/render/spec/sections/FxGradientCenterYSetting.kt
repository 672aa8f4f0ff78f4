/*
 * Fills in a builder for the center Y slider, pairing it with FxGradientCenterYRange for value
 * checks and FxGradientCenterYEnabled for availability.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FxGradientCenterYSetting {

    fun configure(moduleSetting: ModuleSetting.Builder<Int>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient_center_y)
        moduleSetting.setType(ModuleSettingType.PROGRESS)
        // 50 sits at the middle of the accepted 0..100 range.
        moduleSetting.setDefault(50)
        moduleSetting.setRange(FxGradientCenterYRange)
        moduleSetting.setIcon(DrawableIds.ic_center_y)
        moduleSetting.setEnabledWhen(FxGradientCenterYEnabled)
    }
}
