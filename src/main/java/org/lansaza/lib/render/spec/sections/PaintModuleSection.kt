/*
 * Defines the "paint" module section as a top-level value built with the builder DSL. It holds
 * five settings: style, color, stroke width, blend mode and a hidden background color. Some
 * settings show or hide based on other option values or on the environment.
 */
package org.lansaza.lib.render.spec.sections

import kc.ResourceIds.DrawableIds
import kc.ResourceIds.StringIds
import org.lansaza.lib.KEnv
import org.lansaza.lib.options.PaintMode
import org.lansaza.lib.options.PaintStyle
import org.lansaza.lib.render.PaintModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val paintModuleSection: ModuleSection = ModuleSection.Builder.factory.create("paint") {
    id("paint")
    titleRes(StringIds.editor_settings_text_paint)
    fragment("PaintPrefFragment")
    iconRes(DrawableIds.ic_paint)
    // The section is offered only when the value passed to this check is a PaintModule.
    visibleIf { it is PaintModule }
    settings(
        listOf(
            ModuleSetting.Builder.factory.create<PaintStyle>("paint_style") {
                titleRes(StringIds.editor_settings_paint_style)
                type(ModuleSettingType.OPTION)
                iconRes(DrawableIds.ic_paint_style)
                defaultValue(PaintStyle.FILL)
            },
            ModuleSetting.Builder.factory.create<String>("paint_color") {
                titleRes(StringIds.editor_settings_paint_color)
                type(ModuleSettingType.COLOR)
                iconRes(DrawableIds.ic_color)
                // No fixed default is set here, so the color is taken from the preset style's
                // module text color.
                presetDefault { it.getPresetStyle().defaultModuleTextColor }
            },
            ModuleSetting.Builder.factory.create<Int>("paint_stroke") {
                titleRes(StringIds.editor_settings_paint_stroke)
                type(ModuleSettingType.NUMBER)
                defaultValue(1)
                // The first argument is ignored, and only values from 1 to 360 inclusive pass, so
                // 0 or 361 is rejected.
                validator { _, y -> y in 1..360 }
                step(5)
                iconRes(DrawableIds.ic_stroke_width)
                // Stroke width only applies to stroked paint
                visibleIf {
                    // The "paint_style" key must match the key given to the style setting above.
                    it.getOption(
                        PaintStyle::class.java,
                        "paint_style"
                    ) == PaintStyle.STROKE
                }
            },
            ModuleSetting.Builder.factory.create<PaintMode>("paint_mode") {
                titleRes(StringIds.editor_settings_paint_mode)
                type(ModuleSettingType.OPTION)
                iconRes(DrawableIds.ic_filter)
                defaultValue(PaintMode.NORMAL)
                // Either condition is enough to show it: the environment reports a unique bitmap,
                // or the module's location is not on root.
                visibleIf { KEnv.getEnvType().hasUniqueBitmap() || !it.getLocation().onRoot() }
            },
            ModuleSetting.Builder.factory.create<String>("paint_bgcolor") {
                // This setting has no title or icon and its default comes from the preset
                // background color.
                type(ModuleSettingType.INTERNAL_HIDDEN)
                presetDefault { it.getPresetStyle().defaultModuleBgColor }
            }
        )
    )
}
