/*
 * Configures the icon-set URI setting with name and icon; it has no fixed default but a
 * defaultResolver, IconSetUriProvider, which derives the value from the module.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object IconSetSetting {
    fun configure(moduleSetting: ModuleSetting.Builder<String>) {
        moduleSetting.type = ModuleSettingType.URI_ICON_SET
        moduleSetting.nameRes = R.string.editor_settings_fonticon_set
        moduleSetting.iconRes = R.drawable.ic_icon_set
        moduleSetting.defaultResolver = IconSetUriProvider
    }
}
