/*
 * Describes the editor settings section for shape modules as a single top-level value built once
 * through ModuleSection.Builder. The section applies only to ShapeModule elements and always has
 * HIGH weight. Its settings list holds the shape type, width and height, corners, angle, a path
 * formula with its scale mode, and three rotate settings. Several settings decide their visibility
 * by reading the current "shape_type" value, so that key is shared state across the list. The
 * rotate offset and radius settings both reference the rotate mode key.
 */
package org.lansaza.lib.render.spec.sections

import cf.AppResources
import org.lansaza.lib.options.PathScaleMode
import org.lansaza.lib.options.Shape
import org.lansaza.lib.render.ShapeModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

val shapeSection: ModuleSection = ModuleSection.Builder.factory("shape") {
    setPrefix("shape")
    setNameRes(AppResources.StringResources.editor_settings_shape_type)
    setFragment("ShapePrefFragment")
    setIconRes(AppResources.DrawableResources.ic_shape)
    // Elements that are not ShapeModule instances never get this section.
    setPresent { elem -> elem is ShapeModule }
    // The element argument is ignored, so every shape element gets the same HIGH weight.
    setWeight { _ -> ModuleSectionWeight.HIGH }

    setSettings(
        listOf(
            ModuleSetting.Builder.create<Shape>("shape_type") {
                setNameRes(AppResources.StringResources.editor_settings_shape_type)
                setIconRes(AppResources.DrawableResources.ic_shape)
                setType(ModuleSettingType.OPTION)
                // The visibility lambdas below read this "shape_type" key by name, so renaming it
                // means updating each of them.
                setDefaultValue(Shape.SQUARE)
            },

            ModuleSetting.Builder.create<Int>("shape_width") {
                setNameRes(AppResources.StringResources.editor_settings_shape_width)
                setIconRes(AppResources.DrawableResources.ic_width)
                setType(ModuleSettingType.NUMBER)
                setDefaultValue(20)
                // The inclusive range 1..10000 rejects zero and negative widths; with an increment
                // of 20, one step moves the default 20 to 40.
                setValidator { _, v -> v in 1..10000 }
                setIncrement(20)
            },

            ModuleSetting.Builder.create<Int>("shape_height") {
                setNameRes(AppResources.StringResources.editor_settings_shape_height)
                setIconRes(AppResources.DrawableResources.ic_height)
                setType(ModuleSettingType.NUMBER)
                setDefaultValue(20)
                setValidator { _, v -> v in 1..10000 }
                setIncrement(20)
            },

            ModuleSetting.Builder.create<Int>("shape_corners") {
                setNameRes(AppResources.StringResources.editor_settings_shape_corners)
                setIconRes(AppResources.DrawableResources.ic_corners)
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(0)
                setValidator { _, v -> v in 0..360 }
                // Visible only when the selected Shape reports hasRoundedCorners(); values must
                // stay within 0..360 inclusive.
                setVisible { n -> n.readEnum(Shape::class.java, "shape_type").hasRoundedCorners() }
            },

            ModuleSetting.Builder.create<Int>("shape_angle") {
                setNameRes(AppResources.StringResources.editor_settings_shape_angle)
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(45)
                setIconRes(AppResources.DrawableResources.ic_angle)
                setValidator { _, v -> v in 0..360 }
                // Shown only for shapes whose hasAngle() is true; the default 45 lies inside the
                // accepted range 0..360.
                setVisible { n -> n.readEnum(Shape::class.java, "shape_type").hasAngle() }
            },

            ModuleSetting.Builder.create<String>("shape_path") {
                setNameRes(AppResources.StringResources.option_shape_path)
                setIconRes(AppResources.DrawableResources.ic_vector_bezier)
                setType(ModuleSettingType.TEXT_FORMULA)
                setDefaultValue("C0,0 25,50 0,100 L 100,50 L 0,0 Z")
                // The path formula and its scale mode below both appear only when the shape type
                // is exactly Shape.PATH.
                setVisible { n -> n.readEnum(Shape::class.java, "shape_type") == Shape.PATH }
            },

            ModuleSetting.Builder.create<PathScaleMode>("shape_path_scale") {
                setNameRes(AppResources.StringResources.editor_settings_scale_mode)
                setIconRes(AppResources.DrawableResources.ic_scale)
                setType(ModuleSettingType.OPTION)
                setDefaultValue(PathScaleMode.AUTO)
                setVisible { n -> n.readEnum(Shape::class.java, "shape_type") == Shape.PATH }
            },

            rotateModeSetting("shape_rotate_mode"),

            rotateOffsetSetting("shape_rotate_mode", "shape_rotate_offset"),

            rotateRadiusSetting("shape_rotate_mode", "shape_rotate_radius")
        )
    )
}
