/*
 * Configures the gradient choice as an OPTION setting that starts at Gradient.NONE and is
 * available only while FxGradientEnabled finds fx_mask equal to MaskFilter.NONE.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FxGradientSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<Gradient>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_gradient)
        moduleSetting.setType(ModuleSettingType.OPTION)
        moduleSetting.setDefault(Gradient.NONE)
        moduleSetting.setIcon(DrawableIds.ic_texture)
        moduleSetting.setEnabledWhen(FxGradientEnabled)
    }
}
