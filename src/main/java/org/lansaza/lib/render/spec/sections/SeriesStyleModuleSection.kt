/*
 * Defines the "style" editor section, which shows only for series modules and lists their style
 * settings with types, defaults, steps and validators. Size and spacing read the current
 * "style_mode" value and use it to decide whether to show. The font family default is computed at
 * runtime rather than fixed.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.KEnv
import org.lansaza.lib.options.GrowMode
import org.lansaza.lib.options.ProgressStyle
import org.lansaza.lib.options.SeriesSpacingMode
import org.lansaza.lib.options.TextAlign
import org.lansaza.lib.render.SeriesModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

// Editor section with the style settings of series modules
val seriesStyleModuleSection: ModuleSection = ModuleSection.Builder.factory.create("series_style") {
    id("style")
    title(kc.R.string.editor_settings_style)
    fragment("SeriesStylePrefFragment")
    icon(kc.R.drawable.ic_series_style)
    // The whole section, with every setting in it, appears only when the module being edited is a
    // SeriesModule.
    visibleWhen { it is SeriesModule }
    settings(
        listOf(
            ModuleSetting.Builder.factory.create<ProgressStyle>("style_style") {
                title(kc.R.string.editor_settings_style)
                type(ModuleSettingType.OPTION)
                icon(kc.R.drawable.ic_series_style)
                defaultValue(ProgressStyle.LINEAR)
                icon(kc.R.drawable.ic_series)
            },
            ModuleSetting.Builder.factory.create<SeriesSpacingMode>("style_mode") {
                title(kc.R.string.editor_settings_spacing_mode)
                type(ModuleSettingType.OPTION)
                // This default decides whether size and spacing start out visible, because both of
                // them check this mode.
                defaultValue(SeriesSpacingMode.FIXED_SPACING)
                icon(kc.R.drawable.ic_spacing_mode)
            },
            ModuleSetting.Builder.factory.create<Int>("style_size") {
                title(kc.R.string.editor_settings_size)
                type(ModuleSettingType.NUMBER)
                defaultValue(400)
                // Accepts 1 to 2000 inclusive, so 0 and 2001 are rejected; the first lambda
                // argument is ignored.
                validator { _, v -> v in 1..2000 }
                step(20)
                icon(kc.R.drawable.ic_size)
                // The key string must match "style_mode" exactly; otherwise the lookup no longer
                // reads the spacing mode this visibility depends on.
                visibleWhen { it.findSetting(SeriesSpacingMode::class.java, "style_mode").hasSize() }
            },
            ModuleSetting.Builder.factory.create<Int>("style_spacing") {
                title(kc.R.string.editor_settings_spacing)
                type(ModuleSettingType.NUMBER)
                // Unlike size, spacing has no validator, so any Int value passes here.
                defaultValue(0)
                step(10)
                icon(kc.R.drawable.ic_text_spacing)
                // Shown only when the current spacing mode reports hasSpacing(), so size and
                // spacing can appear independently of each other.
                visibleWhen { it.findSetting(SeriesSpacingMode::class.java, "style_mode").hasSpacing() }
            },
            ModuleSetting.Builder.factory.create<Int>("style_tsize") {
                title(kc.R.string.editor_settings_series_tsize)
                type(ModuleSettingType.NUMBER)
                defaultValue(30)
                icon(kc.R.drawable.ic_text_size)
                // Uses the same 1 to 2000 range as the size setting.
                validator { _, v -> v in 1..2000 }
                step(20)
            },
            ModuleSetting.Builder.factory.create<String>("style_tfamily") {
                title(kc.R.string.editor_settings_font_family)
                type(ModuleSettingType.URI_FONT)
                icon(kc.R.drawable.ic_font)
                // No fixed defaultValue is given; the default font URI comes from KEnv, using the
                // font context of the context passed in as it.
                dynamicDefault { KEnv.getDefaultFontUri(it.kContext.getFontContext()) }
            },
            ModuleSetting.Builder.factory.create<TextAlign>("style_align") {
                title(kc.R.string.editor_settings_font_align)
                type(ModuleSettingType.OPTION)
                icon(kc.R.drawable.ic_align)
                defaultValue(TextAlign.CENTER)
            },
            ModuleSetting.Builder.factory.create<GrowMode>("style_gmode") {
                title(kc.R.string.editor_settings_grow_mode)
                type(ModuleSettingType.OPTION)
                icon(kc.R.drawable.ic_progress_grow_mode)
                defaultValue(GrowMode.PROGRESSIVE)
            },
            ModuleSetting.Builder.factory.create<Int>("style_grow") {
                title(kc.R.string.editor_settings_grow)
                type(ModuleSettingType.NUMBER)
                icon(kc.R.drawable.ic_progress_grow)
                defaultValue(0)
                // Has no validator, so negative grow values are not rejected here.
                step(5)
            },
            ModuleSetting.Builder.factory.create<Int>("style_rotate") {
                title(kc.R.string.editor_settings_rotate)
                type(ModuleSettingType.NUMBER)
                icon(kc.R.drawable.ic_rotate)
                defaultValue(0)
                step(15)
                // Both ends are inclusive, so 0 and 360 both pass; with step 15 a full turn is 24
                // steps.
                validator { _, v -> v in 0..360 }
            }
        )
    )

}
