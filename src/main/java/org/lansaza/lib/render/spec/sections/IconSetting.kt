/*
 * Configures the font-icon setting that picks one icon, with name and icon resources, and "star"
 * as its fixed default value.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object IconSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<String>) {
        moduleSetting.type = ModuleSettingType.FONT_ICON
        moduleSetting.nameRes = R.string.editor_settings_fonticon_icon
        moduleSetting.iconRes = R.drawable.ic_icon
        moduleSetting.defaultValue = "star"
    }
}
