/*
 * Defines the "progress_color" editor section, which is offered only for series and progress
 * modules and holds six settings. The "color_color" setting picks a ProgressColorMode. Three other
 * color settings read that value back through readEnum to decide whether they are visible. The
 * foreground and background colors take their defaults from the preset style, while the remaining
 * settings use fixed defaults.
 */
package org.lansaza.lib.render.spec.sections

import cf.R
import org.lansaza.lib.options.PaintMode
import org.lansaza.lib.options.ProgressColorMode
import org.lansaza.lib.render.ProgressModule
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val progressColor: ModuleSection =
    ModuleSection.Builder.create("progress_color") {
        prefix = "color"
        setNameRes(R.string.editor_settings_color)
        setFragment("ProgressColorPrefFragment")
        setIconRes(R.drawable.ic_progress_color)
        // Any module that is neither a SeriesModule nor a ProgressModule never gets this section.
        present {
            it is SeriesModule || it is ProgressModule
        }
        weight {
            ModuleSectionWeight.NORMAL
        }
        setSettings(
            listOf(
                ModuleSetting.Builder.create<ProgressColorMode>("color_color") {
                    setNameRes(R.string.editor_settings_progress_mode)
                    type = ModuleSettingType.OPTION
                    iconRes = R.drawable.ic_color_mode
                    defaultValue = ProgressColorMode.FLAT
                },
                ModuleSetting.Builder.create<String>("color_fgcolor") {
                    type = ModuleSettingType.COLOR
                    setNameRes(R.string.editor_settings_paint_fgcolor)
                    iconRes = R.drawable.ic_fg_color
                    // The default is resolved from the current preset style rather than stored as
                    // a constant, so it follows the preset's text color.
                    defaultResolver = {
                        it.presetStyle.defaultModuleTextColor
                    }
                    // The setting is hidden unless the selected mode reports hasFGColor, for
                    // example under the default FLAT mode if it does.
                    visible {
                        it.readEnum(ProgressColorMode::class.java, "color_color").hasFGColor()
                    }
                },
                ModuleSetting.Builder.create<String>("color_bgcolor") {
                    type = ModuleSettingType.COLOR
                    setNameRes(R.string.editor_settings_paint_bgcolor)
                    iconRes = R.drawable.ic_bg_color
                    defaultResolver = {
                        it.presetStyle.defaultModuleBgColor
                    }
                },
                ModuleSetting.Builder.create<String>("color_tcolor") {
                    setNameRes(R.string.editor_settings_paint_gcolor)
                    type = ModuleSettingType.COLOR
                    iconRes = R.drawable.ic_gradient_color
                    defaultValue = "#FF777777"
                    // The setting is visible only while the selected mode reports
                    // hasGradientColor.
                    visible {
                        it.readEnum(ProgressColorMode::class.java, "color_color").hasGradientColor()
                    }
                },
                ModuleSetting.Builder.create<String>("color_mcolor") {
                    setNameRes(R.string.editor_settings_paint_mcolor)
                    type = ModuleSettingType.COLOR_GRADIENT
                    // The gradient default is a comma-separated list of four entries whose first
                    // and last entries are equal.
                    defaultValue = "#0000FF,#FF0000,#00FF00,#0000FF"
                    iconRes = R.drawable.ic_colors
                    editorOptions {
                        editorTextTipRes = R.string.editor_settings_paint_mcolor_tip
                    }
                    visible {
                        it.readEnum(ProgressColorMode::class.java, "color_color").hasMultiColor()
                    }
                },
                ModuleSetting.Builder.create<PaintMode>("color_mode") {
                    setNameRes(R.string.editor_settings_paint_mode)
                    type = ModuleSettingType.OPTION
                    iconRes = R.drawable.ic_filter
                    defaultValue = PaintMode.NORMAL
                },
            ),
        )
    }
