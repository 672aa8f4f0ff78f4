/*
 * Configures the mask filter choice as an OPTION setting, with choices from FxMaskOptions and
 * availability from FxMaskEnabled.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

internal object FxMaskSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<MaskFilter>) {
        moduleSetting.setTitle(StringIds.editor_settings_fx_mask)
        moduleSetting.setType(ModuleSettingType.OPTION)
        // FxGradientEnabled and FxGradientColorEnabled require NONE, so with this default the mask
        // alone does not disable them.
        moduleSetting.setDefault(MaskFilter.NONE)
        moduleSetting.setIcon(DrawableIds.ic_mask)
        moduleSetting.setOptionsProvider(FxMaskOptions)
        moduleSetting.setEnabledWhen(FxMaskEnabled)
    }
}
