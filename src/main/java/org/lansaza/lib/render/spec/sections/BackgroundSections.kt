/*
 * Declares the editor settings section for backgrounds and exposes it through a read-only
 * property. The section is built once and holds a list of settings. Each setting has a visibility
 * rule that reads the stored "background_type", so the editor shows only the settings for the
 * current type: the solid color for SOLID, and the bitmap, scroll, filter, blur and dim settings
 * for IMAGE. The two filter detail settings also read "background_filter", so they appear only
 * when the chosen filter reports that it has an amount or a color.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.options.BackgroundScroll
import org.lansaza.lib.options.BackgroundType
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.DrawableResources
import resources.AppResources.StringResources

/**
 * Each access returns the same instance, which is built once when this file's top-level properties
 * are initialized.
 */
val background: ModuleSection
    get() = BACKGROUND_SECTION

private val BACKGROUND_SECTION = ModuleSection.Builder.moduleSection("background") {
    prefix = "background"
    nameRes = StringResources.editor_settings_wallpaper_main
    fragment = "BackgroundPrefFragment"
    iconRes = DrawableResources.ic_background
    // The section is offered only for modules that are RootLayerModule instances.
    present = { it is RootLayerModule }
    // The weight is HIGH whatever the module is.
    weight = { ModuleSectionWeight.HIGH }
    settings = listOf(

        /**
         * Define the background type (image, color, none ...)
         */
        ModuleSetting.Builder.moduleSetting<BackgroundType>("background_type") {
            // This setting drives most visibility rules below. With the default SOLID, only the
            // solid color setting is shown among the type-dependent settings.
            nameRes = StringResources.editor_settings_wallpaper_type
            type = ModuleSettingType.OPTION
            defaultValue = BackgroundType.SOLID
            iconRes = DrawableResources.ic_type
        },

        /**
         * Define the background solid color
         */
        ModuleSetting.Builder.moduleSetting<String>("background_color") {
            nameRes = StringResources.editor_settings_wallpaper_color
            type = ModuleSettingType.COLOR
            // No fixed default: the default is resolved per module from its preset style, so it
            // follows that module's style rather than one shared value.
            defaultResolver = { module -> module.presetStyle.defaultBgColor }
            iconRes = DrawableResources.ic_color
            // Enum constants are singletons, so the identity check compares the stored type
            // correctly.
            visible =
                    { (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.SOLID) }
        },

        /**
         * Define the background bitmap
         */
        ModuleSetting.Builder.moduleSetting<String>("background_bitmap") {
            nameRes = StringResources.editor_settings_wallpaper_bitmap_pick
            type = ModuleSettingType.URI_BITMAP
            defaultValue = ""
            iconRes = DrawableResources.ic_image
            // This rule, repeated on the IMAGE-only settings below, hides them unless the type is
            // IMAGE.
            visible =
                    { (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE) }
        },

        /**
         * Define the background scroll mode
         */
        ModuleSetting.Builder.moduleSetting<BackgroundScroll>("background_scroll") {
            nameRes = StringResources.editor_settings_wallpaper_scroll
            type = ModuleSettingType.OPTION
            defaultValue = BackgroundScroll.NORMAL
            iconRes = DrawableResources.ic_image_scroll
            visible =
                    { (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE) }
        },

        /**
         * Define the background bitmap filtering
         */
        ModuleSetting.Builder.moduleSetting<BitmapColorFilter>("background_filter") {
            nameRes = StringResources.editor_settings_bmp_filter
            type = ModuleSettingType.OPTION
            // The default NONE is the filter value that the amount and color settings test with
            // hasAmount and hasColor.
            defaultValue = BitmapColorFilter.NONE
            iconRes = DrawableResources.ic_filter
            visible =
                    { (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE) }
        },

        /**
         * Define how much to apply of the filter to background bitmap
         */
        ModuleSetting.Builder.moduleSetting<Int>("background_filter_amount") {
            nameRes = StringResources.editor_settings_bmp_filter_amount
            type = ModuleSettingType.PROGRESS
            defaultValue = 0
            // The range is inclusive, so 0 and 100 pass and 101 is rejected. The accessor argument
            // is not consulted.
            validator = { accessor, value -> value in 0..100 }
            iconRes = DrawableResources.ic_amount
            // Both conditions must hold: the type must be IMAGE and the selected filter's
            // hasAmount must return true.
            visible = {
                (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE
                        && it.readEnum(BitmapColorFilter::class.java, "background_filter").hasAmount())
            }
        },

        /**
         * Define the color of the filter to background bitmap
         */
        ModuleSetting.Builder.moduleSetting<String>("background_filter_color") {
            nameRes = StringResources.editor_settings_bmp_filter_color
            type = ModuleSettingType.COLOR
            defaultValue = "#FFFF0000"
            iconRes = DrawableResources.ic_filter_color
            // This mirrors the amount rule, but it tests hasColor, so a filter may show the
            // amount, the color, both or neither.
            visible =
                    {
                        (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE
                                && it.readEnum(BitmapColorFilter::class.java, "background_filter").hasColor())
                    }
        },

        /**
         * Defines the amount of blur applied to the background
         */
        ModuleSetting.Builder.moduleSetting<Int>("background_blur") {
            nameRes = StringResources.editor_settings_bmp_blur
            type = ModuleSettingType.NUMBER
            defaultValue = 0
            // Values from 0 to 200 inclusive pass. Stepping by the increment of 5 from 0 reaches
            // 200 in 40 steps, and 205 is rejected.
            validator = { accessor, value -> value in 0..200 }
            increment = 5
            iconRes = DrawableResources.ic_blur
            visible =
                    { (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE) }
        },

        /**
         * Defines the value to apply on the dim (between 0 and 100)
         */
        ModuleSetting.Builder.moduleSetting<Int>("background_dim") {
            nameRes = StringResources.editor_settings_bmp_dim
            type = ModuleSettingType.PROGRESS
            defaultValue = 0
            // The inclusive 0..100 range matches the dim range that the setting's documentation
            // gives.
            validator = { accessor, value -> value in 0..100 }
            iconRes = DrawableResources.ic_dim
            visible =
                    { (it.readEnum(BackgroundType::class.java, "background_type") === BackgroundType.IMAGE) }
        }

    )
}
