/*
 * Fills a section builder with the fx section's prefix, title, fragment, icon, presence filter,
 * weight and ordered list of settings. Each setting is built by ModuleSetting.Builder.create from
 * a key and a configurator, which is either an Fx* function reference, an Fx* object or an inline
 * block. Several visibility rules read other settings of the same context through option by key.
 * This is why the shadow details depend on the current fx_shadow and fx_mask values.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.AppContext
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.options.Shadow
import org.lansaza.lib.render.spec.model.ModuleContext
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.R

/**
 * Configures the "fx" section of paint modules from the Fx* setting configurators: mask, gradient,
 * bitmap, filter, blur, dim and shadow settings, with the keys of [fxSection].
 */
internal object FxModuleSectionConfig : (ModuleSection.Builder) -> Unit {
    override fun invoke(section: ModuleSection.Builder) {
        section.prefix = "fx"
        section.nameRes = R.string.editor_settings_shape_fx
        section.fragment("FxPrefFragment")
        section.iconRes = R.drawable.ic_fx
        section.present = FxPaintModuleFilter
        // The weight ignores the module, so this section gets the same rank on every module where
        // it is present.
        section.weight = { ModuleSectionWeight.LOW }
        // The keys here are also lookup names: the shadow rules below read "fx_shadow" and
        // "fx_mask" by key, so renaming either key must be matched in those rules.
        section.settings = listOf(
            ModuleSetting.Builder.create("fx_mask", FxMaskSetting::configure),
            ModuleSetting.Builder.create("fx_gradient", FxGradientSetting::configure),
            ModuleSetting.Builder.create("fx_gradient_color", FxGradientColorSetting::configure),
            ModuleSetting.Builder.create("fx_gradient_width", FxGradientWidthSetting::configure),
            ModuleSetting.Builder.create("fx_gradient_offset", FxGradientOffsetSetting::configure),
            ModuleSetting.Builder.create("fx_gradient_offset_x", FxGradientCenterXSetting::configure),
            ModuleSetting.Builder.create("fx_gradient_offset_y", FxGradientCenterYSetting::configure),
            ModuleSetting.Builder.create("fx_gradient_bitmap", FxBitmapPickSetting),
            ModuleSetting.Builder.create("fx_gradient_bitmap_mode", FxBitmapTileModeSetting),
            ModuleSetting.Builder.create("fx_gradient_bitmap_width", FxGradientWidthSetting.bitmapWidth),
            ModuleSetting.Builder.create("fx_bitmap_filter", FxBitmapFilterSetting),
            ModuleSetting.Builder.create("fx_bitmap_filter_amount", FxBitmapFilterAmountSetting),
            ModuleSetting.Builder.create("fx_bitmap_filter_color", FxBitmapFilterColorSetting),
            ModuleSetting.Builder.create("fx_bitmap_blur", FxBlurSetting),
            ModuleSetting.Builder.create<Int>("fx_bitmap_dim") {
                title(R.string.editor_settings_bmp_dim)
                type(ModuleSettingType.PROGRESS)
                defaultValue(0)
                icon(R.drawable.ic_dim)
                // Only 0 to 100 is accepted; a value such as 120 fails the validator.
                validator { _, value -> value in 0..100 }
                // Shown under the same predicate object as the other bitmap filter settings.
                visibleWhen(FxBitmapFilterVisible)
            },
            ModuleSetting.Builder.create<Shadow>("fx_shadow") {
                title(R.string.editor_settings_fx_shadow)
                type(ModuleSettingType.OPTION)
                // The default is NONE, so FxShadowVisible keeps the shadow details hidden until a
                // shadow type is picked.
                defaultValue(Shadow.NONE)
                icon(R.drawable.ic_shadow)
                // Off the root, or on a root that draws its own bitmap; never on a masked module.
                visibleWhen {
                    (!it.secondaryModule.onRoot() || AppContext.getInstance().hasUniqueBitmap()) &&
                            !it.option(MaskFilter::class.java, "fx_mask").isMasked
                }
            },
            shadowSetting("fx_shadow_blur", R.string.editor_settings_fx_shadow_blur, R.drawable.ic_blur, 30, 1..200),
            shadowSetting("fx_shadow_direction", R.string.editor_settings_fx_shadow_direction, R.drawable.ic_rotate, 45, 0..359),
            shadowSetting("fx_shadow_distance", R.string.editor_settings_fx_shadow_distance, R.drawable.ic_distance, 15, 0..120),
            ModuleSetting.Builder.create<String>("fx_shadow_color") {
                title(R.string.editor_settings_fx_shadow_color)
                type(ModuleSettingType.COLOR)
                // Unlike the sliders, the color is stored as a String; the default is opaque black
                // in #AARRGGBB form.
                defaultValue("#FF000000")
                icon(R.drawable.ic_color)
                visibleWhen(FxShadowVisible)
            }
        )
    }

    /** A shadow slider from [range] starting at [default], shown while a shadow is on. */
    private fun shadowSetting(key: String, title: Int, icon: Int, default: Int, range: IntRange) =
        ModuleSetting.Builder.create<Int>(key) {
            title(title)
            type(ModuleSettingType.PROGRESS)
            defaultValue(default)
            icon(icon)
            // The lambda captures range, so each slider rejects values outside its own bounds, for
            // example 0 for blur.
            validator { _, value -> value in range }
            visibleWhen(FxShadowVisible)
        }

    /** Shadow details show while a shadow type is chosen and the module is not masked. */
    private object FxShadowVisible : (ModuleContext) -> Boolean {
        /**
         * Both conditions must hold: a picked shadow on a masked module still hides the details,
         * the same rule that hides fx_shadow itself.
         */
        override fun invoke(context: ModuleContext): Boolean =
            context.option(Shadow::class.java, "fx_shadow") != Shadow.NONE &&
                    !context.option(MaskFilter::class.java, "fx_mask").isMasked
    }
}
