/*
 * Fills a section builder for the font-icon section: icon prefix, name, fragment, IconVisibility
 * and IconWeight; unlike the internal sections, hasChildren is left unset here.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting

object IconSectionBuilder {
    fun configure(moduleSection: ModuleSection.Builder) {
        moduleSection.prefix = "icon"
        moduleSection.nameRes = R.string.editor_settings_fonticon
        moduleSection.fragment = "FontIconPrefFragment"
        moduleSection.iconRes = R.drawable.ic_font_icon
        moduleSection.present = IconVisibility
        moduleSection.weight = IconWeight
        // Set, icon and size have their own configure objects; the three rotate helpers all get
        // the icon_rotate_mode key, with offset and radius each adding their own.
        moduleSection.settings = listOf(
            ModuleSetting.Builder.create("icon_set", IconSetSetting::configure),
            ModuleSetting.Builder.create("icon_icon", IconSetting::configure),
            ModuleSetting.Builder.create("icon_size", IconSizeSetting::configure),
            rotateModeSetting("icon_rotate_mode"),
            rotateOffsetSetting("icon_rotate_mode", "icon_rotate_offset"),
            rotateRadiusSetting("icon_rotate_mode", "icon_rotate_radius")
        )
    }
}
