/*
 * Configures icon size as a NUMBER setting with name and icon, default 80 and step 20.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object IconSizeSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<Int>) {
        moduleSetting.nameRes = R.string.editor_settings_fonticon_size
        moduleSetting.type = ModuleSettingType.NUMBER
        moduleSetting.defaultValue = 80
        moduleSetting.increment = 20
        moduleSetting.iconRes = R.drawable.ic_size
        // IconSizeValidator.isValidSize accepts 1 through 10000, so 80 and 80 + 20 = 100 pass
        // while 0 fails.
        moduleSetting.validator = IconSizeValidator::isValidSize
    }
}
