/*
 * Declares the editor's "bitmap" settings section, which appears for bitmap and movie modules,
 * along with every setting it holds. BitmapSectionBuilder.configure sets the section's metadata
 * and lists each setting by key. Each key's builder block then fills in the type, name, default,
 * icon and any optional predicates. Several visibility predicates read sibling settings by key
 * through readEnum, so those settings depend on the keys in the list matching the strings used in
 * the predicates. The top-level bitmapSection runs this configuration once, when the file's facade
 * class is initialized.
 */
package org.lansaza.lib.render.spec.sections

import resources.AppResources.DrawableResources
import resources.AppResources.StringResources
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.BitmapMode
import org.lansaza.lib.options.BitmapScaleMode
import org.lansaza.lib.options.MovieMode
import org.lansaza.lib.render.BitmapModule
import org.lansaza.lib.render.MovieModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

object BitmapSectionBuilder {
    fun ModuleSection.Builder.configure() {
        setPrefix("bitmap")
        setNameRes(StringResources.editor_settings_bmp_bitmap)
        setFragment("BitmapPrefFragment")
        setIconRes(DrawableResources.ic_bitmap)
        // The section shows for either module kind, and each setting's setSupported then narrows
        // it further: some settings apply only to movies, some only to non-movie modules, and
        // settings without a predicate apply to both.
        setPresent { it is BitmapModule || it is MovieModule }
        setWeight { ModuleSectionWeight.HIGH }
        // The keys here are the same strings that later visibility predicates read back
        // ("bitmap_mode", "bitmap_scale_mode", "bitmap_filter"), so renaming a key means renaming
        // its readEnum lookup too. The three rotate helpers all receive "bitmap_rmode" as their
        // first argument, which ties the angle and radius settings to the rotate mode key.
        setSettings(
                listOf(
                        ModuleSetting.Builder.create<MovieMode>("bitmap_movie_mode") { with(BitmapMovieModeSetting) { configure() } },
                        ModuleSetting.Builder.create<Any>("bitmap_movie_uri") { with(BitmapMovieUriSetting) { configure() } },
                        ModuleSetting.Builder.create<Any>("bitmap_mode") { with(BitmapModeSetting) { configure() } },
                        ModuleSetting.Builder.create<Any>("bitmap_bitmap") { with(BitmapImageUriSetting) { configure() } },
                        ModuleSetting.Builder.create<Any>("bitmap_svg") { with(BitmapSvgUriSetting) { configure() } },
                        ModuleSetting.Builder.create<BitmapScaleMode>("bitmap_scale_mode") { with(BitmapScaleModeSetting) { configure() } },
                        ModuleSetting.Builder.create<Int>("bitmap_width") { with(BitmapWidthSetting) { configure() } },
                        ModuleSetting.Builder.create<Int>("bitmap_height") { with(BitmapHeightSetting) { configure() } },
                        rotateModeSetting("bitmap_rmode", true),
                        rotateAngleSetting("bitmap_rmode", "bitmap_rotate"),
                        rotateRadiusSetting("bitmap_rmode", "bitmap_rradius"),
                        ModuleSetting.Builder.create<Int>("bitmap_alpha") { with(BitmapAlphaSetting) { configure() } },
                        ModuleSetting.Builder.create<BitmapColorFilter>("bitmap_filter") { with(BitmapFilterSetting) { configure() } },
                        ModuleSetting.Builder.create<Int>("bitmap_filter_amount") { with(BitmapFilterAmountSetting) { configure() } },
                        ModuleSetting.Builder.create<String>("bitmap_filter_color") { with(BitmapFilterColorSetting) { configure() } },
                        ModuleSetting.Builder.create<Int>("bitmap_blur") { with(BitmapBlurSetting) { configure() } },
                        ModuleSetting.Builder.create<Int>("bitmap_rmbg") { with(BitmapRemoveBgSetting) { configure() } },
                        ModuleSetting.Builder.create<Int>("bitmap_dim") { with(BitmapDimSetting) { configure() } }
                )
        )
    }

    /**
     * Applies only to movie modules and starts at LOOP, so a new movie module loops until the user
     * changes this setting.
     */
    object BitmapMovieModeSetting {
        fun ModuleSetting.Builder<MovieMode>.configure() {
            setType(ModuleSettingType.OPTION)
            setNameRes(StringResources.editor_settings_bmp_mode)
            setDefaultValue(MovieMode.LOOP)
            setIconRes(DrawableResources.ic_bitmap)
            setSupported { it is MovieModule }
        }
    }

    /**
     * The movie picker starts with an empty string as its value and is offered only to movie
     * modules.
     */
    object BitmapMovieUriSetting {
        fun ModuleSetting.Builder<Any>.configure() {
            setType(ModuleSettingType.URI_MOVIE)
            setNameRes(StringResources.editor_settings_bmp_pick)
            setDefaultValue("")
            setIconRes(DrawableResources.ic_image)
            setSupported { it is MovieModule }
        }
    }

    /**
     * Applies only to non-movie modules, and its value decides which of the two picker settings
     * below is shown.
     */
    object BitmapModeSetting {
        fun ModuleSetting.Builder<Any>.configure() {
            setType(ModuleSettingType.OPTION)
            setNameRes(StringResources.editor_settings_bmp_mode)
            setDefaultValue(BitmapMode.BITMAP)
            setIconRes(DrawableResources.ic_bitmap)
            setSupported { it !is MovieModule }
        }
    }

    object BitmapImageUriSetting {
        fun ModuleSetting.Builder<Any>.configure() {
            setType(ModuleSettingType.URI_BITMAP)
            setNameRes(StringResources.editor_settings_bmp_pick)
            setDefaultValue("")
            setIconRes(DrawableResources.ic_image)
            setSupported { it !is MovieModule }
            // Shown only while "bitmap_mode" reads BITMAP; the SVG picker requires VECTOR, so at
            // most one of the two pickers is visible at a time.
            setVisible { it.readEnum(BitmapMode::class.java, "bitmap_mode") == BitmapMode.BITMAP }
        }
    }

    object BitmapSvgUriSetting {
        fun ModuleSetting.Builder<Any>.configure() {
            setType(ModuleSettingType.URI_VECTOR)
            setNameRes(StringResources.editor_settings_bmp_svg)
            setDefaultValue("")
            setIconRes(DrawableResources.ic_vector)
            setSupported { it !is MovieModule }
            // Mirrors the bitmap picker's rule: visible only when "bitmap_mode" reads VECTOR.
            setVisible { it.readEnum(BitmapMode::class.java, "bitmap_mode") == BitmapMode.VECTOR }
        }
    }

    /**
     * Has no setSupported predicate, so it applies to both module kinds, and its
     * hasWidth/hasHeight results decide whether the width and height fields appear.
     */
    object BitmapScaleModeSetting {
        fun ModuleSetting.Builder<BitmapScaleMode>.configure() {
            setType(ModuleSettingType.OPTION)
            setDefaultValue(BitmapScaleMode.FIT_WIDTH)
            setNameRes(StringResources.editor_settings_bmp_sizing)
            setIconRes(DrawableResources.ic_scale)
        }
    }

    object BitmapWidthSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(100)
            setNameRes(StringResources.editor_settings_bmp_width)
            // `until` excludes the upper bound, so the accepted range is 1 to 9998: 9999 and 0 are
            // both rejected, while 1 and 9998 pass.
            setValidator { _, value -> value in 1 until 9999 }
            // Each step moves the value by 5, so stepping from the default of 100 goes 105, 110,
            // and so on.
            setIncrement(5)
            setIconRes(DrawableResources.ic_width)
            setVisible { it.readEnum(BitmapScaleMode::class.java, "bitmap_scale_mode").hasWidth() }
        }
    }

    object BitmapHeightSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(100)
            setNameRes(StringResources.editor_settings_bmp_height)
            // Uses the same bounds as width: 1 to 9998, with the top value 9999 excluded.
            setValidator { _, value -> value in 1 until 9999 }
            setIncrement(5)
            setIconRes(DrawableResources.ic_height)
            // Visibility is checked independently of width, so a scale mode may show one field,
            // both, or neither.
            setVisible { it.readEnum(BitmapScaleMode::class.java, "bitmap_scale_mode").hasHeight() }

        }
    }

    object BitmapAlphaSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            setType(ModuleSettingType.PROGRESS)
            setNameRes(StringResources.editor_settings_bmp_alpha)
            setDefaultValue(100)
            setIconRes(DrawableResources.ic_opacity)
            // Both ends are inclusive, so 0 and 100 are valid values; the default of 100 sits at
            // the upper limit.
            setValidator { _, value -> value in 0..100 }
        }
    }

    /**
     * Starts at NONE, and the chosen filter's hasAmount/hasColor decide whether the amount and
     * color settings below appear.
     */
    object BitmapFilterSetting {
        fun ModuleSetting.Builder<BitmapColorFilter>.configure() {
            setType(ModuleSettingType.OPTION)
            setNameRes(StringResources.editor_settings_bmp_filter)
            setDefaultValue(BitmapColorFilter.NONE)
            setIconRes(DrawableResources.ic_filter)
        }
    }

    object BitmapFilterAmountSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            setType(ModuleSettingType.PROGRESS)
            setDefaultValue(0)
            setNameRes(StringResources.editor_settings_bmp_filter_amount)
            setValidator { _, value -> value in 0..100 }
            setIconRes(DrawableResources.ic_amount)
            // Hidden unless the selected filter reports hasAmount, so the value of 0 stays stored
            // but unseen for filters without an amount.
            setVisible { it.readEnum(BitmapColorFilter::class.java, "bitmap_filter").hasAmount() }
        }
    }

    object BitmapFilterColorSetting {
        fun ModuleSetting.Builder<String>.configure() {
            setType(ModuleSettingType.COLOR)
            setNameRes(StringResources.editor_settings_bmp_filter_color)
            // The color is stored as a hex string in the same form as this default, not as an Int.
            setDefaultValue("#FFFF0000")
            setIconRes(DrawableResources.ic_filter_color)
            // Visible only for filters whose hasColor is true, independently of the amount
            // setting, so a filter can show both settings.
            setVisible { it.readEnum(BitmapColorFilter::class.java, "bitmap_filter").hasColor() }
        }
    }

    object BitmapBlurSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            setType(ModuleSettingType.NUMBER)
            setDefaultValue(0)
            setNameRes(StringResources.editor_settings_bmp_blur)
            // Uses the range 0..100 with a step of 5, so the default of 0 reaches 100 in 20 steps;
            // the setting applies only to non-movie modules.
            setValidator { _, value -> value in 0..100 }
            setIconRes(DrawableResources.ic_blur)
            setIncrement(5)
            setSupported { it !is MovieModule }
        }
    }

    object BitmapRemoveBgSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            // The switch's state is stored as an Int with a default of 0, not as a Boolean, and
            // the setting applies only to non-movie modules.
            setType(ModuleSettingType.SWITCH)
            setDefaultValue(0)
            setNameRes(StringResources.editor_settings_bmp_rmbg)
            setIconRes(DrawableResources.ic_action_check)
            setSupported { it !is MovieModule }
        }
    }

    object BitmapDimSetting {
        fun ModuleSetting.Builder<Int>.configure() {
            setType(ModuleSettingType.PROGRESS)
            setDefaultValue(0)
            setNameRes(StringResources.editor_settings_bmp_dim)
            setIconRes(DrawableResources.ic_dim)
            // Accepts 0..100 inclusive and defaults to 0; it has no setSupported predicate, so it
            // applies to movie modules as well.
            setValidator { _, value -> value in 0..100 }
        }
    }
}

/**
 * Inside `with(BitmapSectionBuilder)` the extension configure resolves to the section builder's
 * version, which applies the metadata and setting list above.
 */
val bitmapSection = ModuleSection.Builder.factory.create("bitmap") { with(BitmapSectionBuilder) { configure() } }

/**
 * The body is empty, but calling it loads this file's facade class, which runs the initializer of
 * bitmapSection.
 */
fun init() {}
