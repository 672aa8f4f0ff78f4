/*
 * Declares the paint section of the module settings spec through the section and setting builders.
 * The section applies only to modules that are PaintModule instances and holds five settings keyed
 * by string ids. Three settings have fixed defaults and two compute theirs from the preset style.
 * Two settings show or hide based on other state, and the stroke setting depends on the stored
 * paint_style value.
 */
package org.lansaza.lib.render.spec.sections

import resources.AppResources.DrawableResources
import resources.AppResources.StringResources
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.PaintMode
import org.lansaza.lib.options.PaintStyle
import org.lansaza.lib.render.PaintModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val paintSection = ModuleSection.Builder.moduleSection("paint") {

    prefix("paint")
    name(StringResources.editor_settings_text_paint)

    fragment("PaintPrefFragment")

    icon(DrawableResources.ic_paint)

    /**
     * Whether this module supports paint settings
     */
    present { it is PaintModule }

    settings(
        listOf(
            ModuleSetting.Builder.moduleSetting<PaintStyle>("paint_style") {
                name(StringResources.editor_settings_paint_style)
                type(ModuleSettingType.OPTION)
                icon(DrawableResources.ic_paint_style)
                default(PaintStyle.FILL)
            },
            ModuleSetting.Builder.moduleSetting<String>("paint_color") {
                name(StringResources.editor_settings_paint_color)
                type(ModuleSettingType.COLOR)
                icon(DrawableResources.ic_color)
                // The default is computed from the module's preset style rather than fixed, so it
                // follows the active style.
                defaultResolver { it.presetStyle.getDefaultModuleTextColor() }
            },
            ModuleSetting.Builder.moduleSetting<Int>("paint_stroke") {
                name(StringResources.editor_settings_paint_stroke)
                type(ModuleSettingType.NUMBER)
                default(1)
                // The range is inclusive, so 1 and 360 pass while 0 or 361 is rejected; the
                // default 1 sits at the lower bound.
                validate { _, value -> value in 1..360 }
                increment(5)
                icon(DrawableResources.ic_stroke_width)
                // Stroke width only applies to the stroke style
                visible { it.readEnum(PaintStyle::class.java, "paint_style") == PaintStyle.STROKE }
            },
            ModuleSetting.Builder.moduleSetting<PaintMode>("paint_mode") {
                name(StringResources.editor_settings_paint_mode)
                type(ModuleSettingType.OPTION)
                icon(DrawableResources.ic_filter)
                // The visibility rule below combines the environment type with the module's root
                // state, so the default applies even while the setting is hidden.
                default(PaintMode.NORMAL)
                // Shown when the environment has its own bitmap or the module is not on root
                visible { AppContext.getEnvType().hasUniqueBitmap() || !it.secondaryModule.onRoot() }
            },
            ModuleSetting.Builder.moduleSetting<String>("paint_bgcolor") {
                // This setting has no name or icon because its type keeps it out of the visible
                // list, and its default comes from the preset background color.
                type(ModuleSettingType.INTERNAL_HIDDEN)
                defaultResolver { it.presetStyle.getDefaultModuleBgColor() }
            }
        )
    )

}
