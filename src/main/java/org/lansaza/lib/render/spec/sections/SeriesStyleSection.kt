/*
 * Declares the style section for series modules as a single ModuleSection value built with the
 * builder DSL. The section applies only to SeriesModule instances and holds an ordered list of
 * settings for layout, text, growth and rotation. The visibility of the size and spacing settings
 * is computed from the stored "style_mode" value, so those settings appear or hide as the spacing
 * mode changes. The font default is resolved from the module context instead of being a fixed
 * value.
 */
package org.lansaza.lib.render.spec.sections

import cf.AppResources.DrawableResources
import cf.AppResources.StringResources
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.GrowMode
import org.lansaza.lib.options.ProgressStyle
import org.lansaza.lib.options.SeriesSpacingMode
import org.lansaza.lib.options.TextAlign
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val seriesStyle: ModuleSection = ModuleSection.Builder.moduleSection("series_style") {
    prefix = "style"
    nameRes = StringResources.editor_settings_style
    fragment = "SeriesStylePrefFragment"
    iconRes = DrawableResources.ic_series_style
    // The section is offered only when this check passes, so modules that are not SeriesModule
    // never get these settings.
    present = { it is SeriesModule }

    settings = listOfNotNull(
            ModuleSetting.Builder.moduleSetting("style_style") {
                nameRes = StringResources.editor_settings_style
                type = ModuleSettingType.OPTION
                iconRes = DrawableResources.ic_series_style
                defaultValue = ProgressStyle.LINEAR
                iconRes = DrawableResources.ic_series
            },
            ModuleSetting.Builder.moduleSetting("style_mode") {
                nameRes = StringResources.editor_settings_spacing_mode
                type = ModuleSettingType.OPTION
                defaultValue = SeriesSpacingMode.FIXED_SPACING
                iconRes = DrawableResources.ic_spacing_mode
            },
            ModuleSetting.Builder.moduleSetting("style_size") {
                nameRes = StringResources.editor_settings_size
                type = ModuleSettingType.NUMBER
                defaultValue = 400
                // The range is inclusive: 1 and 2000 pass, while 0 or 2001 is rejected. From the
                // default 400, each increment of 20 moves the value one step, so ten steps reach
                // 600.
                validator = { _, value -> value in 1..2000 }
                increment = 20
                iconRes = DrawableResources.ic_size
                // Reads the current spacing mode from the stored "style_mode" value each time
                // visibility is checked. This setting is shown only while that mode's hasSize()
                // returns true.
                visible = { it.readEnum(SeriesSpacingMode::class.java, "style_mode").hasSize() }
            },
            ModuleSetting.Builder.moduleSetting("style_spacing") {
                nameRes = StringResources.editor_settings_spacing
                type = ModuleSettingType.NUMBER
                defaultValue = 0
                increment = 10
                iconRes = DrawableResources.ic_text_spacing
                // Uses the same lookup as the size setting but is gated on hasSpacing(). Size and
                // spacing are therefore shown or hidden independently, depending on which of the
                // two the chosen mode reports.
                visible = { it.readEnum(SeriesSpacingMode::class.java, "style_mode").hasSpacing() }
            },
            ModuleSetting.Builder.moduleSetting("style_tsize") {
                nameRes = StringResources.editor_settings_series_tsize
                type = ModuleSettingType.NUMBER
                defaultValue = 30
                iconRes = DrawableResources.ic_text_size
                // Text size uses the same inclusive 1..2000 bounds as the overall size.
                validator = { _, value -> value in 1..2000 }
                increment = 20
            },
            ModuleSetting.Builder.moduleSetting<String>("style_tfamily") {
                nameRes = StringResources.editor_settings_font_family
                type = ModuleSettingType.URI_FONT
                iconRes = DrawableResources.ic_font
                // Default font is resolved from the module's context
                defaultResolver = { AppContext.getDefaultFontUri(it.kContext.getContext()) }
            },
            ModuleSetting.Builder.moduleSetting<TextAlign>("style_align") {
                nameRes = StringResources.editor_settings_font_align
                type = ModuleSettingType.OPTION
                iconRes = DrawableResources.ic_align
                defaultValue = TextAlign.CENTER
            },
            ModuleSetting.Builder.moduleSetting<GrowMode>("style_gmode") {
                nameRes = StringResources.editor_settings_grow_mode
                type = ModuleSettingType.OPTION
                iconRes = DrawableResources.ic_progress_grow_mode
                defaultValue = GrowMode.PROGRESSIVE
            },
            ModuleSetting.Builder.moduleSetting<Int>("style_grow") {
                nameRes = StringResources.editor_settings_grow
                type = ModuleSettingType.NUMBER
                iconRes = DrawableResources.ic_progress_grow
                defaultValue = 0
                increment = 5
            },
            ModuleSetting.Builder.moduleSetting<Int>("style_rotate") {
                nameRes = StringResources.editor_settings_rotate
                type = ModuleSettingType.NUMBER
                iconRes = DrawableResources.ic_rotate
                defaultValue = 0
                increment = 15
                // Both ends are accepted, so 0 and 360 are each valid. Stepping by 15 from the
                // default 0 takes 24 steps to reach 360.
                validator = { _, value -> value in 0..360 }
            }
    )
}
