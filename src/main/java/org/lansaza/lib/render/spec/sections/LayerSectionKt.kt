/*
 * Defines the editor's "layer" settings section as one top-level value built through
 * ModuleSection.Builder, with no classes or functions of its own. The section is offered only for
 * LayerModule instances and carries HIGH weight. Its settings cover visibility, stacking and
 * margin, rotation, scale, location, time zone, visual effects, bitmap opacity and colour filters,
 * and tiling. The builder lambdas work at two levels: setSupported filters by module class or view
 * type, while setVisible reads the current value of another setting through readEnum. That is how
 * the fx and filter detail rows follow the choices made in "config_fx" and "config_filter".
 * Numeric validators accept ranges whose upper bound is exclusive, so each limit written there is
 * one past the largest allowed value.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.LayerFx
import org.lansaza.lib.options.LayerStacking
import org.lansaza.lib.options.LayerTileMode
import org.lansaza.lib.options.Location
import org.lansaza.lib.options.VisibleMode
import org.lansaza.lib.render.LayerModule
import org.lansaza.lib.render.OverlapLayerModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import org.lansaza.lib.render.view.ContentView

val layerSection = ModuleSection.Builder.create("layer") {
    setPrefix("config")
    setNameRes(R.string.editor_settings_layer_layer)
    setFragment("LayerPrefFragment")
    setIconRes(R.drawable.ic_layer)
    // The section is present only when the module is a LayerModule, so other module kinds never
    // show any of the settings listed below.
    setPresent { it is LayerModule }
    setWeight { ModuleSectionWeight.HIGH }

    setSettings(
        listOf(
            ModuleSetting.Builder.create("config_visible") {
                setType(ModuleSettingType.OPTION)
                setNameRes(R.string.editor_settings_layer_visible)
                setIconRes(R.drawable.ic_visible)
                // The default is computed per module instead of being fixed. For a RootLayerModule
                // when BuildEnv.isLockOrWallpaper() is true, it is IF_NOT_LOCKED. For a child
                // layer, or for a root layer in any other build environment, it is ALWAYS.
                setDefaultResolver {
                    if (it is RootLayerModule && BuildEnv.isLockOrWallpaper()) {
                        VisibleMode.IF_NOT_LOCKED
                    } else {
                        VisibleMode.ALWAYS
                    }
                }
                // Root layers only show this option when their preset style allows it
                setVisible {
                    // A non-null parent marks a child layer, which always gets the option; because
                    // || short-circuits, getPresetStyle() is called only when the parent is null.
                    it.secondaryModule.parent != null || it.secondaryModule.getPresetStyle()
                        .hasRootVisibility()
                }
            },
            ModuleSetting.Builder.create("config_stacking") {
                setType(ModuleSettingType.OPTION)
                setNameRes(R.string.editor_settings_layer_stacking)
                setDefaultValue(LayerStacking.VERTICAL_LEFT)
                setIconRes(R.drawable.ic_stacking)
                // Stacking and the margin below apply only to StackLayerModule, so plain or
                // overlapping layers never see them.
                setSupported { it is StackLayerModule }
            },
            ModuleSetting.Builder.create("config_margin") {
                setType(ModuleSettingType.NUMBER)
                setNameRes(R.string.editor_settings_layer_margin)
                setDefaultValue(0)
                // The margin starts at 0 and changes in steps of 10; there is no validator, so no
                // range is enforced here.
                setIncrement(10)
                setIconRes(R.drawable.ic_margin)
                setSupported { it is StackLayerModule }
            },
            rotateModeSetting("config_rotate_mode", true) {
                (it as? LayerModule)?.hasRotationView() ?: false
            },
            rotateOffsetSetting("config_rotate_mode", "config_rotate_offset") {
                (it as? LayerModule)?.hasRotationView() ?: false
            },
            rotateRadiusSetting("config_rotate_mode", "config_rotate_radius") {
                (it as? LayerModule)?.hasRotationView() ?: false
            },
            ModuleSetting.Builder.create<Int>("config_scale_value") {
                setType(ModuleSettingType.NUMBER)
                setNameRes(R.string.editor_settings_scale_value)
                setDefaultValue(100)
                // Scale is a percentage that accepts 5 through 10000 inclusive; for example, 4 and
                // 10001 are both rejected. The default is 100, and the step of 5 keeps values on
                // multiples of 5 when starting from 100.
                setValidator { _, value -> value >= 5 && value < 10001 }
                // With formulas switched off for scale, only a literal number can be entered.
                setCanBeFormula(false)
                setIncrement(5)
                setIconRes(R.drawable.ic_scale)
            },
            ModuleSetting.Builder.create("config_location") {
                setType(ModuleSettingType.OPTION)
                setNameRes(R.string.editor_settings_layer_location)
                setDefaultValue(Location.DEFAULT)
                // Location likewise accepts only a direct option choice and no formula.
                setCanBeFormula(false)
                setIconRes(R.drawable.ic_location)
            },
            ModuleSetting.Builder.create("config_tz") {
                setType(ModuleSettingType.TIME_ZONE)
                setNameRes(R.string.editor_settings_layer_timezone)
                setDefaultValue("")
                setIconRes(R.drawable.ic_timezone)
            },
            ModuleSetting.Builder.create("config_fx") {
                setType(ModuleSettingType.OPTION)
                setDefaultValue(LayerFx.NONE)
                setNameRes(R.string.editor_settings_layer_fx)
                // All of the fx settings are supported only when the module's view is a
                // ContentView, whatever the layer class is.
                setSupported { it.view is ContentView }
                setIconRes(R.drawable.ic_fx)
                // Drop shadow is unavailable on the root layer unless a unique bitmap is used
                setDisabledEntries {
                    // When the check fails, an empty list is returned, which leaves every LayerFx
                    // entry selectable. The root test uses secondaryModule.onRoot(), not the
                    // module's class.
                    if (it.secondaryModule.onRoot() && !AppContext.getEnvType().hasUniqueBitmap()) {
                        listOf(LayerFx.DROP_SHADOW)
                    } else {
                        listOf()
                    }
                }
            },
            ModuleSetting.Builder.create("config_fx_fcolor") {
                setType(ModuleSettingType.COLOR)
                setNameRes(R.string.editor_settings_layer_fx_fcolor)
                setDefaultValue("#FF000000")
                setSupported { it.view is ContentView }
                setIconRes(R.drawable.ic_fg_color)
                setVisible {
                    // The foreground colour row appears only when the LayerFx currently stored
                    // under "config_fx" reports hasFgColor(). Changing the effect therefore shows
                    // or hides this row, and the same pattern applies to the rows below.
                    it.readEnum(
                        LayerFx::class.java,
                        "config_fx"
                    ).hasFgColor()
                }
            },
            ModuleSetting.Builder.create("config_fx_bcolor") {
                setType(ModuleSettingType.COLOR)
                setNameRes(R.string.editor_settings_layer_fx_bcolor)
                setDefaultValue("#00000000")
                setIconRes(R.drawable.ic_bg_color)
                setSupported { it.view is ContentView }
                setVisible {
                    it.readEnum(
                        LayerFx::class.java,
                        "config_fx"
                    ).hasBgColor()
                }
            },
            ModuleSetting.Builder.create<Int>("config_fx_radius") {
                setType(ModuleSettingType.NUMBER)
                setNameRes(R.string.editor_settings_fx_shadow_blur)
                setDefaultValue(0)
                // The blur radius accepts 0 through 100 inclusive, starting at 0 with steps of 10.
                setValidator { _, value -> value >= 0 && value < 101 }
                setIncrement(10)
                setSupported { it.view is ContentView }
                setIconRes(R.drawable.ic_rotate_radius)
                setVisible {
                    it.readEnum(
                        LayerFx::class.java,
                        "config_fx"
                    ).hasRadius()
                }
            },
            ModuleSetting.Builder.create<Int>("config_fx_angle") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(0)
                setNameRes(R.string.editor_settings_fx_shadow_direction)
                // The direction accepts 0 through 360 inclusive. It is shown when hasDistance() is
                // true, the same condition as the distance row, so direction and distance appear
                // and disappear together.
                setValidator { _, value -> value >= 0 && value < 361 }
                setSupported { it.view is ContentView }
                setIconRes(R.drawable.ic_rotate_offset)
                setVisible {
                    it.readEnum(
                        LayerFx::class.java,
                        "config_fx"
                    ).hasDistance()
                }
            },
            ModuleSetting.Builder.create<Int>("config_fx_dist") {
                setType(ModuleSettingType.NUMBER)
                setNameRes(R.string.editor_settings_fx_shadow_distance)
                setDefaultValue(0)
                // The distance has the same 0–100 inclusive range and step of 10 as the blur
                // radius.
                setValidator { _, value -> value >= 0 && value < 101 }
                setIncrement(10)
                setIconRes(R.drawable.ic_distance)
                setSupported { it.view is ContentView }
                setVisible {
                    it.readEnum(
                        LayerFx::class.java,
                        "config_fx"
                    ).hasDistance()
                }
            },
            ModuleSetting.Builder.create<Int>("config_alpha") {
                setType(ModuleSettingType.PROGRESS)
                setNameRes(R.string.editor_settings_bmp_alpha)
                setDefaultValue(100)
                setIconRes(R.drawable.ic_opacity)
                // Opacity and the filter settings apply only to OverlapLayerModule. Opacity is a
                // 0–100 percentage and defaults to fully opaque at 100.
                setSupported { it is OverlapLayerModule }
                setValidator { _, value -> value >= 0 && value < 101 }
            },
            ModuleSetting.Builder.create("config_filter") {
                setType(ModuleSettingType.OPTION)
                setNameRes(R.string.editor_settings_bmp_filter)
                setIconRes(R.drawable.ic_filter)
                setDefaultValue(BitmapColorFilter.NONE)
                setSupported { it is OverlapLayerModule }
            },
            ModuleSetting.Builder.create<Int>("config_filter_amount") {
                setType(ModuleSettingType.PROGRESS)
                setDefaultValue(0)
                setNameRes(R.string.editor_settings_bmp_filter_amount)
                setIconRes(R.drawable.ic_amount)
                setValidator { _, value -> value >= 0 && value < 101 }
                setSupported { it is OverlapLayerModule }
                // The amount row appears only when the chosen BitmapColorFilter reports
                // hasAmount(). When shown, it accepts 0 through 100 inclusive.
                setVisible {
                    it.readEnum(
                        BitmapColorFilter::class.java,
                        "config_filter"
                    ).hasAmount()
                }
            },
            ModuleSetting.Builder.create("config_filter_color") {
                setType(ModuleSettingType.COLOR)
                setIconRes(R.drawable.ic_filter_color)
                setNameRes(R.string.editor_settings_bmp_filter_color)
                setDefaultValue("#FFFF0000")
                setSupported { it is OverlapLayerModule }
                // The filter colour is tied to hasColor() on the same "config_filter" value, so an
                // effect can show the amount, the colour, both, or neither.
                setVisible {
                    it.readEnum(
                        BitmapColorFilter::class.java,
                        "config_filter"
                    ).hasColor()
                }
            },
            ModuleSetting.Builder.create("config_tiling") {
                setType(ModuleSettingType.OPTION)
                setIconRes(R.drawable.ic_tiling)
                setDefaultValue(LayerTileMode.NORMAL)
                setNameRes(R.string.editor_settings_layer_tiling)
                // Tiling has no setSupported check, so any layer module qualifies. Visibility
                // alone limits it to modules on the root, and only when the current environment
                // type reports hasTiling().
                setVisible { it.secondaryModule.onRoot() && AppContext.getEnvType().hasTiling() }
            }
        )
    )

}
