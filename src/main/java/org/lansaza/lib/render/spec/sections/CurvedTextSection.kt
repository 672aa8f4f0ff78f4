/*
 * Builds one editor section whose entries are settings built by moduleSetting, and offers it only
 * for CurvedTextModule instances. Each setting has a key, a type and an icon. Its default is
 * either a fixed value or computed from the module. Number settings add a validator and a step
 * size. Width and spacing are shown only when the current text_mode allows them, and the rotation
 * settings come from shared helpers tied to the text_rotate_mode key.
 */
package org.lansaza.lib.render.spec.sections

import com.google.gson.JsonArray
import java.util.EnumSet
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.CurvedTextMode
import org.lansaza.lib.options.TextFilter
import org.lansaza.lib.render.CurvedTextModule
import org.lansaza.lib.render.spec.model.ModuleSection.Builder.Companion.moduleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting.Builder.Companion.moduleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.DrawableResources
import resources.AppResources.StringResources

/**
 * Editor section holding the text settings of curved text modules.
 */
val curvedText = moduleSection("curved_text") {
    // Every setting key in this section begins with this prefix.
    prefix = "text"
    nameRes = StringResources.editor_settings_text
    fragment = "CurvedTextPrefFragment"
    iconRes = DrawableResources.ic_curved_text
    // The section is offered only when the module is a CurvedTextModule; any other module type
    // gets false.
    present = { it is CurvedTextModule }
    weight = { ModuleSectionWeight.HIGH }
    settings = listOf(
        moduleSetting<String>("text_expression") {
            nameRes = StringResources.editor_settings_text
            type = ModuleSettingType.TEXT_FORMULA
            iconRes = DrawableResources.ic_text
            // The dollar signs are escaped, so the string holds them literally rather than as
            // Kotlin templates; animated modules default to a pattern with seconds, others to
            // hours and minutes only.
            defaultResolver = { if (it.hasAnimation()) "\$df(hh:mm:ss)\$" else "\$df(hh:mm)\$" }
        }, moduleSetting<String>("text_family") {
            nameRes = StringResources.editor_settings_font_family
            type = ModuleSettingType.URI_FONT
            // The default font is resolved through the module's Android context each time the
            // resolver runs, not fixed once.
            defaultResolver = { AppContext.getDefaultFontUri(it.kContext.getAndroidContext()) }
            iconRes = DrawableResources.ic_font
        }, moduleSetting<Int>("text_size") {
            nameRes = StringResources.editor_settings_font_height
            type = ModuleSettingType.NUMBER
            iconRes = DrawableResources.ic_text_size
            defaultValue = 20
            // The first argument is ignored; only the new value is checked, so the size range is 1
            // to 720 inclusive, e.g. 720 passes and 721 fails.
            validator = { _, newValue ->
                newValue >= 1 && newValue < 721
            }
            increment = 20
        }, moduleSetting<CurvedTextMode>("text_mode") {
            nameRes = StringResources.editor_settings_font_mode
            type = ModuleSettingType.OPTION
            defaultValue = CurvedTextMode.AUTO
            iconRes = DrawableResources.ic_font_mode
        }, moduleSetting<JsonArray>("text_filter") {
            nameRes = StringResources.editor_settings_font_filter
            type = ModuleSettingType.OPTION_SET
            // A fresh empty array means no filter is selected by default.
            defaultValue = JsonArray()
            iconRes = DrawableResources.ic_text_size
            // Every TextFilter constant is offered as an option.
            optionEntries = EnumSet.allOf(TextFilter::class.java)
        }, moduleSetting<Int>("text_angle") {
            nameRes = StringResources.editor_settings_shape_angle
            type = ModuleSettingType.NUMBER
            iconRes = DrawableResources.ic_text_angle
            defaultValue = 0
            // Accepts -360 through 360 inclusive.
            validator = { _, newValue ->
                newValue >= -360 && newValue < 361
            }
            increment = 15
        }, moduleSetting<Int>("text_width") {
            nameRes = StringResources.editor_settings_font_text_width
            type = ModuleSettingType.NUMBER
            defaultValue = 200
            iconRes = DrawableResources.ic_width
            increment = 25
            // Accepts 1 through 1000 inclusive.
            validator = { _, newValue ->
                newValue >= 1 && newValue < 1001
            }
            // Reads the current text_mode value, so switching mode can hide or show this setting.
            visible = { it.readEnum(CurvedTextMode::class.java, "text_mode").hasWidth() }
        }, moduleSetting<Int>("text_spacing") {
            nameRes = StringResources.editor_settings_font_text_spacing
            type = ModuleSettingType.NUMBER
            iconRes = DrawableResources.ic_text_spacing
            defaultValue = 0
            increment = 5
            validator = { _, newValue ->
                newValue >= -1000 && newValue < 1001
            }
            // Shown only when the selected mode reports that it supports spacing.
            visible = { it.readEnum(CurvedTextMode::class.java, "text_mode").hasSpacing() }
        }, rotateMode("text_rotate_mode"),
        rotateOffset("text_rotate_mode", "text_rotate_offset"),
        rotateRadius("text_rotate_mode", "text_rotate_radius"),
        moduleSetting<Int>("text_ratio") {
            nameRes = StringResources.editor_settings_shape_ratio
            type = ModuleSettingType.NUMBER
            defaultValue = 0
            iconRes = DrawableResources.ic_scale
            // Accepts -80 through 80 inclusive; the step of 5 moves 0 to 5, 10, and so on.
            validator = { _, newValue -> newValue >= -80 && newValue < 81 }
            increment = 5
        },
        moduleSetting<Int>("text_skew") {
            nameRes = StringResources.editor_settings_shape_skew
            type = ModuleSettingType.NUMBER
            defaultValue = 0
            iconRes = DrawableResources.ic_text_skew
            increment = 25
            // Accepts -1000 through 1000 inclusive.
            validator = { _, newValue -> newValue >= -1000 && newValue < 1001 }
        })
}
