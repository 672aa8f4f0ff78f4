/*
 * Declares the "fx" settings section for paint modules: a mask option, a gradient fill with its
 * colour, size, centre and bitmap controls, a bitmap colour filter with blur and dim, and a drop
 * shadow. The section builder receives a presence predicate, a weight and an ordered list of
 * setting builders, and each setting carries a key, a type, a default, an optional validator and a
 * visibility lambda. Most visibility lambdas read the current values of other settings by key
 * through readEnum, so controls appear or hide as "fx_mask", "fx_gradient", "fx_shadow" and the
 * bitmap options change. Keys are plain string literals repeated between create and readEnum, so
 * renaming one means updating every readEnum that names it.
 */
package org.lansaza.lib.render.spec.sections

import resources.R
import org.lansaza.lib.AppContext
import org.lansaza.lib.options.BitmapColorFilter
import org.lansaza.lib.options.BitmapTileMode
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.MaskFilter
import org.lansaza.lib.options.Shadow
import org.lansaza.lib.render.PaintModule
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.ShapeModule
import org.lansaza.lib.render.StackLayerModule
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType

/**
 * The section id "fx" and the prefix set on the next line are both literals, kept separate from
 * the setting keys below, which spell out their own "fx_" start.
 */
val fxSection = ModuleSection.Builder.create("fx") {
    setPrefix("fx")
    setNameRes(R.string.editor_settings_shape_fx)
    setFragment("FxPrefFragment")
    setIconRes(R.drawable.ic_fx)
    // The section exists only for modules that are PaintModule instances; any other RenderModule
    // gets no fx section at all.
    setPresent { it: RenderModule ->
        it is PaintModule
    }
    setWeight {
        ModuleSectionWeight.LOW
    }
    addSettings(
        listOf(
            ModuleSetting.Builder
                .create<MaskFilter>("fx_mask") {
                    setNameRes(R.string.editor_settings_fx_mask)
                    setType(ModuleSettingType.OPTION)
                    setDefaultValue(MaskFilter.NONE)
                    setIconRes(R.drawable.ic_mask)
                    // The disabled list is rebuilt on each call from the current module, so it
                    // follows changes to root placement, module type or the app's animation state.
                    // Example: a non-root ShapeModule with animations on disables BACKGROUND and
                    // BLURRED but keeps both clip entries; a non-shape module on the root disables
                    // only CLIP_ALL and CLIP_NEXT.
                    setDisabledEntries {
                        mutableListOf<MaskFilter>().apply {
                            // Background and blurred masks are disabled only when both conditions
                            // hold: the secondary module is not on the root and the app context
                            // reports animations.
                            if (!it.secondaryModule.onRoot() && AppContext.getInstance().hasAnimations()) {
                                add(MaskFilter.BACKGROUND)
                                add(MaskFilter.BLURRED)
                            }
                            // The clip masks stay selectable only when the secondary module is a
                            // ShapeModule.
                            if (it.secondaryModule !is ShapeModule) {
                                add(MaskFilter.CLIP_ALL)
                                add(MaskFilter.CLIP_NEXT)
                            }
                        }
                    }
                    setVisible {
                        // The mask option shows on the root, or for a ShapeModule whose parent is
                        // not a StackLayerModule. The cast runs only after the is check has
                        // passed, because && short-circuits.
                        it.secondaryModule.onRoot() || (it.secondaryModule is ShapeModule && (it.secondaryModule as ShapeModule).parent !is StackLayerModule)
                    }
                },
            ModuleSetting.Builder
                .create<Gradient>("fx_gradient") {
                    setNameRes(R.string.editor_settings_fx_gradient)
                    setType(ModuleSettingType.OPTION)
                    setDefaultValue(Gradient.NONE)
                    setIconRes(R.drawable.ic_texture)
                    setVisible {
                        // The gradient picker hides as soon as any mask other than NONE is chosen,
                        // so a mask and a gradient are not offered together.
                        it.readEnum(MaskFilter::class.java, "fx_mask") == MaskFilter.NONE
                    }
                },
            ModuleSetting.Builder
                .create<String>("fx_gradient_color") {
                    setType(ModuleSettingType.COLOR)
                    setNameRes(R.string.editor_settings_fx_gradient_color)
                    setDefaultValue("#FF000000")
                    setIconRes(R.drawable.ic_gradient_color)
                    setVisible {
                        // The colour needs both the unmasked state and a gradient whose hasColor
                        // is true. Choosing NONE as the gradient decides the result through that
                        // enum's own hasColor.
                        it.readEnum(MaskFilter::class.java, "fx_mask") == MaskFilter.NONE &&
                                it.readEnum(Gradient::class.java, "fx_gradient").hasColor()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_gradient_width") {
                    setNameRes(R.string.editor_settings_fx_gradient_width)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(100)
                    setIconRes(R.drawable.ic_width)
                    // Width is a percentage from 1 to 100, with a default of 100; a value of 0
                    // fails validation.
                    setValidator { _, value -> value in 1..100 }
                    setVisible {
                        // Shown only for gradients that report a width, and hidden whenever the
                        // selected mask reports isMasked.
                        it.readEnum(Gradient::class.java, "fx_gradient").hasWidth() &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_gradient_offset") {
                    setNameRes(R.string.editor_settings_fx_gradient_offset)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(50)
                    setIconRes(R.drawable.ic_width)
                    // The offset allows 0 as well, unlike width, so the range is 0..100 with the
                    // default 50 in the middle.
                    setValidator { _, value -> value in 0..100 }
                    setVisible {
                        it.readEnum(Gradient::class.java, "fx_gradient").hasOffset() &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_gradient_offset_x") {
                    // The x and y centre settings share the same hasCenter and mask checks, so
                    // they always appear and hide together, each defaulting to the midpoint 50 of
                    // 0..100.
                    setNameRes(R.string.editor_settings_fx_gradient_center_x)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(50)
                    setValidator { _, value -> value in 0..100 }
                    setIconRes(R.drawable.ic_center_x)
                    setVisible {
                        it.readEnum(Gradient::class.java, "fx_gradient").hasCenter() &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_gradient_offset_y") {
                    setNameRes(R.string.editor_settings_fx_gradient_center_y)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(50)
                    setValidator { _, value -> value in 0..100 }
                    setIconRes(R.drawable.ic_center_y)
                    setVisible {
                        it.readEnum(Gradient::class.java, "fx_gradient").hasCenter() &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<String>("fx_gradient_bitmap") {
                    setNameRes(R.string.editor_settings_wallpaper_bitmap_pick)
                    // The bitmap is stored as a string value under the URI_BITMAP type and is
                    // offered only for the BITMAP gradient while no mask applies.
                    setType(ModuleSettingType.URI_BITMAP)
                    setDefaultValue("")
                    setIconRes(R.drawable.ic_bitmap)
                    setVisible {
                        it.readEnum(Gradient::class.java, "fx_gradient") == Gradient.BITMAP &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<BitmapTileMode>("fx_gradient_bitmap_mode") {
                    setNameRes(R.string.editor_settings_fx_gradient_bitmap_mode)
                    setType(ModuleSettingType.OPTION)
                    // The tile mode defaults to FIT_CENTER, and its hasWidth result decides
                    // whether the bitmap width setting below is shown.
                    setDefaultValue(BitmapTileMode.FIT_CENTER)
                    setIconRes(R.drawable.ic_scale)
                    setVisible {
                        it.readEnum(Gradient::class.java, "fx_gradient") == Gradient.BITMAP &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_gradient_bitmap_width") {
                    setType(ModuleSettingType.PROGRESS)
                    setNameRes(R.string.editor_settings_fx_gradient_width)
                    setIconRes(R.drawable.ic_width)
                    setDefaultValue(20)
                    // Bitmap width has a wider range than the gradient width, 1 to 720, with a
                    // default of 20.
                    setValidator { _, value -> value in 1..720 }
                    setVisible {
                        // Three conditions must all hold: a BITMAP gradient, a tile mode with a
                        // width, and no mask.
                        it.readEnum(Gradient::class.java, "fx_gradient") == Gradient.BITMAP &&
                                it.readEnum(BitmapTileMode::class.java, "fx_gradient_bitmap_mode").hasWidth() &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<BitmapColorFilter>("fx_bitmap_filter") {
                    setNameRes(R.string.editor_settings_bmp_filter)
                    setType(ModuleSettingType.OPTION)
                    setDefaultValue(BitmapColorFilter.NONE)
                    setIconRes(R.drawable.ic_filter)
                    setVisible {
                        // The colour filter serves two paths, a bitmap gradient or a background
                        // mask. Unlike the gradient controls above, it stays reachable while a
                        // mask is active.
                        it.readEnum(Gradient::class.java, "fx_gradient").isBitmap() ||
                                it.readEnum(MaskFilter::class.java, "fx_mask").isBgMask()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_bitmap_filter_amount") {
                    setNameRes(R.string.editor_settings_bmp_filter_amount)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(0)
                    setValidator { _, value -> value in 0..100 }
                    setIconRes(R.drawable.ic_amount)
                    // The amount needs the same bitmap-or-background-mask condition plus a filter
                    // whose hasAmount is true. The default of 0 sits at the bottom of its 0..100
                    // range.
                    setVisible {
                        (it.readEnum(Gradient::class.java, "fx_gradient").isBitmap() ||
                                it.readEnum(MaskFilter::class.java, "fx_mask").isBgMask()) &&
                                it.readEnum(BitmapColorFilter::class.java, "fx_bitmap_filter").hasAmount()
                    }
                },
            ModuleSetting.Builder
                .create<String>("fx_bitmap_filter_color") {
                    setNameRes(R.string.editor_settings_bmp_filter_color)
                    setType(ModuleSettingType.COLOR)
                    setDefaultValue("#FFFF0000")
                    setIconRes(R.drawable.ic_color)
                    // The filter colour follows the same rule as the amount, but checks hasColor
                    // on the selected filter instead.
                    setVisible {
                        (it.readEnum(Gradient::class.java, "fx_gradient").isBitmap() ||
                                it.readEnum(MaskFilter::class.java, "fx_mask").isBgMask()) &&
                                it.readEnum(BitmapColorFilter::class.java, "fx_bitmap_filter").hasColor()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_bitmap_blur") {
                    setNameRes(R.string.editor_settings_bmp_blur)
                    // A NUMBER setting stepped by the increment of 5 inside 0..200; from the
                    // default 0, forty steps reach the maximum.
                    setType(ModuleSettingType.NUMBER)
                    setDefaultValue(0)
                    setIconRes(R.drawable.ic_blur)
                    setValidator { _, value -> value in 0..200 }
                    setIncrement(5)
                    setVisible {
                        // Blur is shown for a bitmap gradient or for any mask whose hasBlur is
                        // true. That mask test differs from the isBgMask test used by the filter
                        // and dim settings.
                        it.readEnum(Gradient::class.java, "fx_gradient").isBitmap() ||
                                it.readEnum(MaskFilter::class.java, "fx_mask").hasBlur()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_bitmap_dim") {
                    setNameRes(R.string.editor_settings_bmp_dim)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(0)
                    setIconRes(R.drawable.ic_dim)
                    setValidator { _, value -> value in 0..100 }
                    setVisible {
                        // Dim uses the same visibility test as the colour filter, a bitmap
                        // gradient or a background mask, with a 0..100 range and a default of 0.
                        it.readEnum(Gradient::class.java, "fx_gradient").isBitmap() ||
                                it.readEnum(MaskFilter::class.java, "fx_mask").isBgMask()
                    }
                },
            ModuleSetting.Builder
                .create<Shadow>("fx_shadow") {
                    setNameRes(R.string.editor_settings_fx_shadow)
                    setType(ModuleSettingType.OPTION)
                    setDefaultValue(Shadow.NONE)
                    setIconRes(R.drawable.ic_shadow)
                    // The shadow shows off the root, or on the root only when the app context
                    // reports hasUniqueBitmap; in both cases it is hidden whenever a mask is
                    // active.
                    setVisible {
                        (!it.secondaryModule.onRoot() || AppContext.getInstance().hasUniqueBitmap()) &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_shadow_blur") {
                    setNameRes(R.string.editor_settings_fx_shadow_blur)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(30)
                    setIconRes(R.drawable.ic_blur)
                    setValidator { _, value -> value in 1..200 }
                    setVisible {
                        // Each shadow detail shares this test, so all four hide together when the
                        // shadow is NONE or a mask applies.
                        it.readEnum(Shadow::class.java, "fx_shadow") != Shadow.NONE &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_shadow_direction") {
                    setNameRes(R.string.editor_settings_fx_shadow_direction)
                    setType(ModuleSettingType.PROGRESS)
                    setDefaultValue(45)
                    setIconRes(R.drawable.ic_rotate)
                    // Direction covers 0..359, so 360 is rejected rather than wrapped back to 0;
                    // the default is 45.
                    setValidator { _, value -> value in 0..359 }
                    setVisible {
                        it.readEnum(Shadow::class.java, "fx_shadow") != Shadow.NONE &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<Int>("fx_shadow_distance") {
                    setNameRes(R.string.editor_settings_fx_shadow_distance)
                    setDefaultValue(15)
                    setType(ModuleSettingType.PROGRESS)
                    // Distance ranges over 0..120 with a default of 15, so a shadow with no offset
                    // can still be set at 0.
                    setValidator { _, value -> value in 0..120 }
                    setIconRes(R.drawable.ic_distance)
                    setVisible {
                        it.readEnum(Shadow::class.java, "fx_shadow") != Shadow.NONE &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                },
            ModuleSetting.Builder
                .create<String>("fx_shadow_color") {
                    setNameRes(R.string.editor_settings_fx_shadow_color)
                    setType(ModuleSettingType.COLOR)
                    // The shadow colour defaults to opaque black in #AARRGGBB form, the same
                    // string as the gradient colour's default.
                    setDefaultValue("#FF000000")
                    setIconRes(R.drawable.ic_color)
                    setVisible {
                        it.readEnum(Shadow::class.java, "fx_shadow") != Shadow.NONE &&
                                !it.readEnum(MaskFilter::class.java, "fx_mask").isMasked()
                    }
                }
        )
    )
}
