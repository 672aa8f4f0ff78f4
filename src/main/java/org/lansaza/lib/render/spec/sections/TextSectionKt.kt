/*
 * Defines the editor section for text modules: a settings group with prefix "text" that only
 * appears for TextModule instances and is given high weight. Its settings cover the text formula,
 * font family, sizing mode, dimensions, alignment and filters, followed by three rotation settings
 * built by shared helpers that all key off "text_rotate_mode". The "text_size_type" option drives
 * the visibility of the width, height, line count and font size settings, so those four read it
 * back whenever their visibility is evaluated.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import cf.AppResources
import java.util.EnumSet
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.FontSize
import org.lansaza.lib.options.TextAlign
import org.lansaza.lib.options.TextFilter
import org.lansaza.lib.render.TextModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val textSetting = ModuleSection.Builder.build("text") {
    setPrefix("text")
    setNameRes(AppResources.string.editor_settings_text)
    setFragment("TextPrefFragment")
    setIconRes(AppResources.drawable.ic_text)
    // The section is offered only when the edited module is a TextModule; every other module type
    // skips it.
    setPresent { it is TextModule }
    setWeight { ModuleSectionWeight.HIGH }
    setSettings(listOf(
        ModuleSetting.Builder.create("text_expression") {
            setNameRes(AppResources.string.editor_settings_text)
            setType(ModuleSettingType.TEXT_FORMULA)
            setIconRes(AppResources.drawable.ic_text)
            setEditorOptions {
                setRichTextEnabled(true)
            }
            // Animated modules default to a clock with seconds
            setDefaultResolver {
                // The backslashes escape the dollar signs so Kotlin does not treat them as string
                // templates, and the stored default keeps the literal $ delimiters around the
                // df(...) expression.
                if (it.hasAnimation()) "\$df(hh:mm:ss)\$" else "\$df(hh:mm)\$"
            }
        },

        ModuleSetting.Builder.create("text_family") {
            setNameRes(AppResources.string.editor_settings_font_family)
            setType(ModuleSettingType.URI_FONT)
            setIconRes(AppResources.drawable.ic_font)
            // The default comes from the render info of the context at resolve time, not from a
            // fixed value.
            setDefaultResolver { ctx ->
                AppContext.getDefaultFontFamily(ctx.kContext.renderInfo)
            }
        },

        ModuleSetting.Builder.create("text_size_type") {
            setNameRes(AppResources.string.editor_settings_font_size_type)
            setType(ModuleSettingType.OPTION)
            setIconRes(AppResources.drawable.ic_font_type)
            setDefaultValue(FontSize.SINGLE_FONT_HEIGHT)
        },

        ModuleSetting.Builder.create("text_width") {
            setType(ModuleSettingType.NUMBER)
            setNameRes(AppResources.string.editor_settings_font_text_width)
            setIconRes(AppResources.drawable.ic_width)
            setDefaultValue(200)
            // Bounds are inclusive, so 1 and 10000 pass and 0 is rejected; the default of 200 sits
            // inside the range, and each step moves it by 20.
            setValidator { _, v -> v in 1..10000 }
            setIncrement(20)
            // Shown only when the currently stored text_size_type reports hasWidth().
            setVisible {
                it.readEnum(
                    FontSize::class.java,
                    "text_size_type"
                ).hasWidth()
            }
        },

        ModuleSetting.Builder.create("text_height") {
            setType(ModuleSettingType.NUMBER)
            setNameRes(AppResources.string.editor_settings_font_text_height)
            setIconRes(AppResources.drawable.ic_height)
            setDefaultValue(200)
            setValidator { _, v -> v in 1..10000 }
            setIncrement(20)
            setVisible {
                it.readEnum(
                    FontSize::class.java,
                    "text_size_type"
                ).hasHeight()
            }
        },

        ModuleSetting.Builder.create("text_lines") {
            setNameRes(AppResources.string.editor_settings_font_text_lines)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            setIconRes(AppResources.drawable.ic_max_lines)
            // Unlike the other numeric settings, this range starts at 0, so the default of 0
            // passes its own validator.
            setValidator { _, v -> v in 0..100 }
            setIncrement(5)
            setVisible {
                it.readEnum(
                    FontSize::class.java,
                    "text_size_type"
                ).hasMaxLines()
            }
        },

        ModuleSetting.Builder.create("text_size") {
            setNameRes(AppResources.string.editor_settings_font_height)
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(20)
            setIconRes(AppResources.drawable.ic_text_size)
            setValidator { _, v -> v in 1..10000 }
            setIncrement(20)
            setVisible {
                val fontSize = it.readEnum(FontSize::class.java, "text_size_type")
                // Only these two sizing modes expose an explicit font height; any other mode hides
                // this setting.
                fontSize == FontSize.SINGLE_FONT_HEIGHT || fontSize == FontSize.FIXED_WIDTH
            }
        },

        ModuleSetting.Builder.create("text_align") {
            setNameRes(AppResources.string.editor_settings_font_align)
            setIconRes(AppResources.drawable.ic_align)
            setType(ModuleSettingType.OPTION)
            setDefaultValue(TextAlign.LEFT)
        },

        ModuleSetting.Builder.create("text_filter") {
            setNameRes(AppResources.string.editor_settings_font_filter)
            setType(ModuleSettingType.OPTION_SET)
            setIconRes(AppResources.drawable.ic_text_filters)
            // An empty array means no filter is selected by default, while the choices offered are
            // every TextFilter constant.
            setDefaultValue(JsonArray())
            setOptionEntries(EnumSet.allOf(TextFilter::class.java))
        },

        rotateModeSetting("text_rotate_mode"),
        rotateOffsetSetting("text_rotate_mode", "text_rotate_offset"),
        rotateRadiusSetting("text_rotate_mode", "text_rotate_radius")
    ))
}
