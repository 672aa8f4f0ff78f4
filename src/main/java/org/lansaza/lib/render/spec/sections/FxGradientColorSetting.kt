/*
 * Configures the gradient color picker as a string-valued COLOR setting, defaulting to #FF000000
 * and enabled by FxGradientColorEnabled; unlike the slider settings it sets no range check.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FxGradientColorSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<String>) {
        moduleSetting.setType(ModuleSettingType.COLOR)
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient_color)
        moduleSetting.setDefault("#FF000000")
        moduleSetting.setIcon(DrawableIds.ic_gradient_color)
        moduleSetting.setEnabledWhen(FxGradientColorEnabled)
    }
}
