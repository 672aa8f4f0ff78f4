/*
 * Fills in a builder for the center X slider, pairing it with FxGradientCenterXRange for value
 * checks and FxGradientCenterXEnabled for availability.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FxGradientCenterXSetting {

    fun configure(moduleSetting: ModuleSetting.Builder<Int>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient_center_x)
        moduleSetting.setType(ModuleSettingType.PROGRESS)
        // 50 sits at the middle of the accepted 0..100 range.
        moduleSetting.setDefault(50)
        moduleSetting.setRange(FxGradientCenterXRange)
        moduleSetting.setIcon(DrawableIds.ic_center_x)
        moduleSetting.setEnabledWhen(FxGradientCenterXEnabled)
    }
}
