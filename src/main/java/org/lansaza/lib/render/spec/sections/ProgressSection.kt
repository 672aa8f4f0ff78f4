/*
 * Declares the editor's settings section for progress modules as one top-level value built through
 * the ModuleSection builder. The section applies only to ProgressModule instances, with weight
 * HIGH. Its settings list starts with the progress source option. The minimum, maximum, level and
 * count numbers are shown only when the stored source value reports isCustom(). The mode option
 * and three shared rotation settings follow and are always listed.
 */
package org.lansaza.lib.render.spec.sections

import cf.AppResources.DrawableResources
import cf.AppResources.StringResources
import org.lansaza.lib.options.Progress
import org.lansaza.lib.options.ProgressMode
import org.lansaza.lib.render.ProgressModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val progressSection: ModuleSection = ModuleSection.Builder.moduleSection("progress") {

    // Prefix matches the section id "progress", and every setting key below starts with the same
    // "progress_" form.
    setPrefix("progress")

    setNameRes(StringResources.editor_settings_progress)
    setFragment("ProgressPrefFragment")
    setIconRes(DrawableResources.ic_progress)
    // The section is offered only when the module under edit is a ProgressModule; any other module
    // type gets none of these settings.
    setPresent { it is ProgressModule }
    setWeight { ModuleSectionWeight.HIGH }

    setSettings(listOf(

        // Progress source settings
        ModuleSetting.Builder.moduleSetting<Progress>("progress_progress") {
            NAME(StringResources.editor_settings_progress_progress)
            TYPE(ModuleSettingType.OPTION)
            DEFAULT(Progress.BATTERY)
            ICON(DrawableResources.ic_progress)
        },

        ModuleSetting.Builder.moduleSetting<Int>("progress_min") {
            NAME(StringResources.editor_settings_progress_min)
            TYPE(ModuleSettingType.NUMBER)
            DEFAULT(0)
            INCREMENT(10)
            ICON(DrawableResources.ic_progress_min)
            // The key read here must equal the source setting's id "progress_progress"; if either
            // is renamed alone, this lookup reads a different key than the one the source option
            // writes.
            VISIBLE { it.readEnum(Progress::class.java, "progress_progress").isCustom() }
        },

        ModuleSetting.Builder.moduleSetting<Int>("progress_max") {
            NAME(StringResources.editor_settings_progress_max)
            TYPE(ModuleSettingType.NUMBER)
            DEFAULT(100)
            INCREMENT(10)
            ICON(DrawableResources.ic_progress_max)
            VISIBLE { it.readEnum(Progress::class.java, "progress_progress").isCustom() }
        },

        ModuleSetting.Builder.moduleSetting<Int>("progress_level") {
            NAME(StringResources.editor_settings_progress_level)
            DEFAULT(50)
            TYPE(ModuleSettingType.NUMBER)
            INCREMENT(10)
            ICON(DrawableResources.ic_progress_level)
            VISIBLE { it.readEnum(Progress::class.java, "progress_progress").isCustom() }
        },

        ModuleSetting.Builder.moduleSetting<ProgressMode>("progress_mode") {
            NAME(StringResources.editor_settings_progress_mode)
            TYPE(ModuleSettingType.OPTION)
            DEFAULT(ProgressMode.FLAT)
            ICON(DrawableResources.ic_progress_mode)
        },

        ModuleSetting.Builder.moduleSetting<Int>("progress_count") {
            NAME(StringResources.editor_settings_progress_count)
            TYPE(ModuleSettingType.NUMBER)
            DEFAULT(10)
            // Accepts 5 through 100 inclusive, so the default 10 passes while 4 or 101 fail.
            VALIDATE { _, value -> value in 5..100 }
            INCREMENT(10)
            ICON(DrawableResources.ic_count)
            VISIBLE { it.readEnum(Progress::class.java, "progress_progress").isCustom() }
        },

        // Rotation settings
        rotateModeSetting("progress_rotate_mode"),
        rotateOffsetSetting("progress_rotate_mode", "progress_rotate_offset"),
        rotateRadiusSetting("progress_rotate_mode", "progress_rotate_radius")

    ))
}
