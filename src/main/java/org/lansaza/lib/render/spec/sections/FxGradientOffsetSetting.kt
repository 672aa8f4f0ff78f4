/*
 * Fills in a builder for the gradient offset slider, pairing it with FxGradientOffsetRange for
 * value checks and FxGradientOffsetEnabled for availability.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FxGradientOffsetSetting {

    fun configure(moduleSetting: ModuleSetting.Builder<Int>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient_offset)
        moduleSetting.setType(ModuleSettingType.PROGRESS)
        // 50 sits at the middle of the accepted 0..100 range.
        moduleSetting.setDefault(50)
        moduleSetting.setIcon(DrawableIds.ic_width)
        moduleSetting.setRange(FxGradientOffsetRange)
        moduleSetting.setEnabledWhen(FxGradientOffsetEnabled)
    }
}
