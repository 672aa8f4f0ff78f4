/*
 * Declares the style settings section for progress modules and attaches it only to modules that
 * are a ProgressModule. Each entry pairs a stored key with its default value, the editor input
 * type, an optional range check and a step size. Visibility rules read the current values of other
 * settings, mainly "progress_mode" and also the shape, style and grow keys defined here. Changing
 * the mode, shape, style or grow value can therefore show or hide later entries.
 */
package org.lansaza.lib.render.spec.sections

import res.R
import org.lansaza.lib.options.ProgressAlign
import org.lansaza.lib.options.ProgressMode
import org.lansaza.lib.options.ProgressShape
import org.lansaza.lib.options.ProgressStyle
import org.lansaza.lib.render.ProgressModule
import org.lansaza.lib.render.spec.model.ModuleSection.Builder.Companion.moduleSection
import org.lansaza.lib.render.spec.model.ModuleSetting.Builder.Companion.moduleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.spec.model.ModuleSectionWeight

val progressStyle = moduleSection("progress_style") {
    prefix = "style"
    nameRes = R.string.editor_settings_style
    fragment = "ProgressStylePrefFragment"
    iconRes = R.drawable.ic_progress_style
    // The section appears only for ProgressModule instances; for every other module type it is
    // absent.
    present = { it is ProgressModule }
    weight = { ModuleSectionWeight.LOW }
    settings = listOf(
        moduleSetting<ProgressStyle>("style_style") {
            nameRes = R.string.editor_settings_style
            type = ModuleSettingType.OPTION
            iconRes = R.drawable.ic_progress_style
            defaultValue = ProgressStyle.LINEAR
        },
        moduleSetting<Int>("style_size") {
            nameRes = R.string.editor_settings_size
            type = ModuleSettingType.NUMBER
            defaultValue = 300
            iconRes = R.drawable.ic_size
            // Accepts 1 through 2000 inclusive, so 0 and 2001 are rejected; with increment 20, one
            // step from the default 300 gives 320.
            validator = { _, value ->
                value in 1..2000
            }
            increment = 20
        },
        moduleSetting<ProgressShape>("style_shape") {
            nameRes = R.string.editor_settings_progress_shape
            type = ModuleSettingType.OPTION
            defaultValue = ProgressShape.CIRCLE
            iconRes = R.drawable.ic_shape
            // The shape choice is offered only when the mode read from "progress_mode" reports
            // that it has shapes.
            visible = { settings ->
                val mode = settings.readEnum(ProgressMode::class.java, "progress_mode")
                mode.hasShapes()
            }
        },
        moduleSetting<Int>("style_width") {
            nameRes = R.string.editor_settings_progress_width
            type = ModuleSettingType.NUMBER
            defaultValue = 50
            validator = { _, value ->
                value in 1..10000
            }
            iconRes = R.drawable.ic_width
            increment = 5
            // Width is shown only for modes that report a count.
            visible = { settings ->
                val mode = settings.readEnum(ProgressMode::class.java, "progress_mode")
                mode.hasCount()
            }
        },
        moduleSetting<Int>("style_height") {
            nameRes = R.string.editor_settings_progress_height
            defaultValue = 20
            type = ModuleSettingType.NUMBER
            validator = { _, value ->
                value in 1..10000
            }
            iconRes = R.drawable.ic_height
            increment = 5
            // Either the mode or the current "style_shape" value can make height visible, so
            // changing only the shape can reveal this entry.
            visible = { settings ->
                val mode = settings.readEnum(ProgressMode::class.java, "progress_mode")
                mode.hasHeight() || settings.readEnum(ProgressShape::class.java, "style_shape").hasHeight()
            }
        },
        moduleSetting<Int>("style_grow") {
            nameRes = R.string.editor_settings_grow
            type = ModuleSettingType.NUMBER
            defaultValue = 0
            increment = 10
            iconRes = R.drawable.ic_progress_grow
            // Growth visibility depends on the mode together with the current "style_style" value.
            visible = { settings ->
                val mode = settings.readEnum(ProgressMode::class.java, "progress_mode")
                val style = settings.readEnum(ProgressStyle::class.java, "style_style")
                mode.hasGrowth(style)
            }
        },
        moduleSetting<ProgressAlign>("style_align") {
            nameRes = R.string.editor_settings_progress_align
            type = ModuleSettingType.OPTION
            defaultValue = ProgressAlign.CENTER
            iconRes = R.drawable.ic_align
            // Alignment also requires a nonzero grow value, so with the default grow of 0 it stays
            // hidden until grow is raised, for example to 10.
            visible = { settings ->
                val mode = settings.readEnum(ProgressMode::class.java, "progress_mode")
                val style = settings.readEnum(ProgressStyle::class.java, "style_style")
                mode.hasGrowth(style) && settings.readFloat("style_grow") != 0f
            }

        },
        moduleSetting<Int>("style_rotate") {
            nameRes = R.string.editor_settings_rotate
            type = ModuleSettingType.NUMBER
            defaultValue = 0
            iconRes = R.drawable.ic_rotate
            // Accepts 0 through 360 inclusive; with increment 15 that range is 24 steps.
            validator = { _, value ->
                value in 0..360
            }
            increment = 15
            // Rotation is shown when the mode has shapes or when the selected shape itself reports
            // rotation.
            visible = { settings ->
                val mode = settings.readEnum(ProgressMode::class.java, "progress_mode")
                mode.hasShapes() || settings.readEnum(ProgressShape::class.java, "style_shape").hasRotation()
            }
        }
    )
}
