/*
 * Builds the effect settings for an editor screen (mask, gradient, bitmap filter, blur, dim and
 * shadow) and decides when each item is shown. createItems binds each item to an "fx_"-prefixed
 * key and attaches one of the private predicates as its visibility rule. Most predicates read the
 * current enum choices through getEnum for "fx_mask", "fx_gradient", "fx_shadow" and related keys,
 * so one choice decides which dependent items appear. The mask choice gates most groups: a masked
 * value hides gradient and shadow details, and a background mask opens the bitmap filter and dim
 * items. Some rules also depend on where the edited module sits in the tree.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.BitmapModeItem;
import org.lansaza.lib.editor.settings.items.ColorItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.Shadow;
import org.lansaza.lib.render.ShapeModule;
import org.lansaza.lib.render.StackLayerModule;

public class FxPrefFragment extends StaticRListPrefFragment {


    /**
     * The mask picker is always offered at the root module. For a ShapeModule it is offered only
     * when the parent is not a StackLayerModule, and it is hidden for every other module type.
     */
    private boolean showMaskShapeItem(BaseSettingItem item) {
        if (isRootModule()) {
            return true;
        }
        if (getRenderModule() instanceof ShapeModule) {
            return !(getRenderModule().getParent() instanceof StackLayerModule);
        }
        return false;
    }

    /**
     * The gradient picker appears only when the mask is exactly NONE, so picking any mask hides it
     * even if the stored gradient value stays set.
     */
    private boolean isMaskDisabled(BaseSettingItem item) {
        return getEnum(MaskFilter.class, "fx_mask") == MaskFilter.NONE;
    }

    /**
     * The filter picker applies whenever a bitmap is the source, either through a bitmap-type
     * gradient or a background mask. The same condition returns in showBitmapFilterAmount,
     * showBitmapFilterColor and showBitmapDim.
     */
    private boolean showBitmapFilterItem(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient").isBitmap()
                || getEnum(MaskFilter.class, "fx_mask").isBgMask();
    }

    /**
     * This needs a bitmap source and also a filter whose hasAmount is true. If the source is
     * bitmap but the filter has no amount, the slider stays hidden while the filter picker shows.
     */
    private boolean showBitmapFilterAmount(BaseSettingItem item) {
        return (getEnum(MaskFilter.class, "fx_mask").isBgMask()
                || getEnum(Gradient.class, "fx_gradient").isBitmap())
                && getEnum(BitmapColorFilter.class, "fx_bitmap_filter").hasAmount();
    }

    private boolean showBitmapFilterColor(BaseSettingItem item) {
        return (getEnum(MaskFilter.class, "fx_mask").isBgMask()
                || getEnum(Gradient.class, "fx_gradient").isBitmap())
                && getEnum(BitmapColorFilter.class, "fx_bitmap_filter").hasColor();
    }

    /**
     * This keys on the mask's hasBlur rather than isBgMask, so a blurring mask can show this item
     * while the filter and dim items stay hidden.
     */
    private boolean showBitmapBlur(BaseSettingItem item) {
        return getEnum(MaskFilter.class, "fx_mask").hasBlur()
                || getEnum(Gradient.class, "fx_gradient").isBitmap();
    }

    private boolean showBitmapDim(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient").isBitmap()
                || getEnum(MaskFilter.class, "fx_mask").isBgMask();
    }

    /**
     * Example at the root module: without a unique bitmap in AppContext the first clause is false,
     * so the shadow picker is hidden whatever the mask is. At a non-root module it shows unless
     * the mask reports isMasked.
     */
    private boolean showShadowItem(BaseSettingItem item) {
        return (!isRootModule() || AppContext.getInstance().hasUniqueBitmap()) && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * The blur, direction, distance and color rules test the same two conditions: a shadow other
     * than NONE and an unmasked mask. Editing one of them alone changes only that item.
     */
    private boolean showShadowBlur(BaseSettingItem item) {
        return getEnum(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean showShadowDirection(BaseSettingItem item) {
        return getEnum(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean showShadowDistance(BaseSettingItem item) {
        return getEnum(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean showShadowColor(BaseSettingItem item) {
        return getEnum(Shadow.class, "fx_shadow") != Shadow.NONE && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * This tests mask == NONE, the same test as the gradient picker, while the width, offset and
     * center rules below test !isMasked instead.
     */
    private boolean showGradientColor(BaseSettingItem item) {
        return getEnum(MaskFilter.class, "fx_mask") == MaskFilter.NONE && getEnum(Gradient.class, "fx_gradient").hasColor();
    }

    private boolean showGradientWidth(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient").hasWidth() && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean showGradientOffset(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient").hasOffset() && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * Center X and center Y both follow hasCenter, so they always appear or hide together.
     */
    private boolean showGradientOffsetX(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient").hasCenter() && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean showGradientOffsetY(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient").hasCenter() && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * The picker and tile mode compare against the single constant BITMAP. The filter, blur and
     * dim rules call isBitmap() instead.
     */
    private boolean showGradientBitmap(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient") == Gradient.BITMAP && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    private boolean showGradientBitmapMode(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient") == Gradient.BITMAP && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * The width also needs the tile mode read from "fx_gradient_bitmap_mode" to report hasWidth,
     * so changing the tile mode can show or hide this slider.
     */
    private boolean showGradientBitmapWidth(BaseSettingItem item) {
        return getEnum(Gradient.class, "fx_gradient") == Gradient.BITMAP && getEnum(BitmapTileMode.class, "fx_gradient_bitmap_mode").hasWidth() && !getEnum(MaskFilter.class, "fx_mask").isMasked();
    }

    /**
     * Every key passed to the items in createItems starts with this prefix.
     */
    @Nullable
    @Override
    public String getKeyPrefix() {
        return "fx_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        // Items are appended in a fixed order, with each dependent item placed after the picker
        // whose value its rule reads.
        List<BaseSettingItem> list = new ArrayList<>();

        // BACKGROUND and BLURRED get the flag true at the root or at any non-nested module.
        // CLIP_ALL and CLIP_NEXT get it only when the edited module is a ShapeModule.
        list.add(new EnumListItem(this, "fx_mask")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_mask)
                .setIcon(CommunityMaterial.Icon.cmd_image_filter_frames)
                .setEnumClass(MaskFilter.class)
                .setSelected(MaskFilter.BACKGROUND, isRootModule() || !isNestedModule())
                .setSelected(MaskFilter.BLURRED, isRootModule() || !isNestedModule())
                .setSelected(MaskFilter.CLIP_ALL, getRenderModule() instanceof ShapeModule)
                .setSelected(MaskFilter.CLIP_NEXT, getRenderModule() instanceof ShapeModule)
                .setVisibilityRule(this::showMaskShapeItem));

        list.add(new EnumListItem(this, "fx_gradient")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient)
                .setIcon(CommunityMaterial.Icon.cmd_blur_linear)
                .setEnumClass(Gradient.class)
                .setVisibilityRule(this::isMaskDisabled));

        // No icon is set here, unlike most items in the list.
        list.add(new ColorItem(this, "fx_gradient_color")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_color)
                .setVisibilityRule(this::showGradientColor));

        // The width starts at 1 while offset and center start at 0, so the gradient width can
        // never be set to zero.
        list.add(new SliderSettingItem(this, "fx_gradient_width")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_width)
                .setIcon(CommunityMaterial.Icon.cmd_drag)
                .setMin(1)
                .setMax(100)
                .setVisibilityRule(this::showGradientWidth));

        list.add(new SliderSettingItem(this, "fx_gradient_offset")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_offset)
                .setIcon(CommunityMaterial.Icon.cmd_drag)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::showGradientOffset));

        // The offset_x and offset_y keys use the center_x and center_y titles, and their rules
        // test hasCenter, not hasOffset.
        list.add(new SliderSettingItem(this, "fx_gradient_offset_x")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_center_x)
                .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_center)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::showGradientOffsetX));

        list.add(new SliderSettingItem(this, "fx_gradient_offset_y")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_center_y)
                .setIcon(CommunityMaterial.Icon.cmd_format_vertical_align_center)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::showGradientOffsetY));

        // Picking the bitmap is only possible for Gradient.BITMAP under an unmasked mask, the same
        // rule as the tile mode below.
        list.add(new BitmapModeItem(this, "fx_gradient_bitmap")
                .setTitleResId(AppResources.StringRes.editor_settings_wallpaper_bitmap_pick)
                .setIcon(CommunityMaterial.Icon.cmd_file_image)
                .setVisibilityRule(this::showGradientBitmap));

        list.add(new EnumListItem(this, "fx_gradient_bitmap_mode")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_bitmap_mode)
                .setIcon(CommunityMaterial.Icon.cmd_repeat)
                .setEnumClass(BitmapTileMode.class)
                .setVisibilityRule(this::showGradientBitmapMode));

        // No min or max is set, so this slider keeps whatever range SliderSettingItem gives by
        // default. It shares its title with the gradient width slider.
        list.add(new SliderSettingItem(this, "fx_gradient_bitmap_width")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_gradient_width)
                .setIcon(CommunityMaterial.Icon.cmd_drag)
                .setVisibilityRule(this::showGradientBitmapWidth));

        // The filter choice read here decides, through hasAmount and hasColor, whether the two
        // items that follow are shown.
        list.add(new EnumListItem(this, "fx_bitmap_filter")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(BitmapColorFilter.class)
                .setVisibilityRule(this::showBitmapFilterItem));

        list.add(new SliderSettingItem(this, "fx_bitmap_filter_amount")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_filter_amount)
                .setIcon(CommunityMaterial.Icon.cmd_format_color_fill)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::showBitmapFilterAmount));

        list.add(new ColorItem(this, "fx_bitmap_filter_color")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_filter_color)
                .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                .setVisibilityRule(this::showBitmapFilterColor));


        // This is a number field, not a slider, limited to 0 through 200 with a default of 5 when
        // no value is stored.
        list.add(new NumberItem(this, "fx_bitmap_blur")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_blur)
                .setIcon(CommunityMaterial.Icon.cmd_blur)
                .setMinValue(0)
                .setMaxValue(200)
                .setDefaultValue(5)
                .setVisibilityRule(this::showBitmapBlur));

        // Dim runs from 0 to 100 and shows under the same bitmap-source rule as the filter picker.
        list.add(new SliderSettingItem(this, "fx_bitmap_dim")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_dim)
                .setIcon(CommunityMaterial.Icon.cmd_brightness_6)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::showBitmapDim));

        // Choosing a shadow other than NONE reveals the four detail items that follow.
        list.add(new EnumListItem(this, "fx_shadow")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_shadow)
                .setIcon(CommunityMaterial.Icon.cmd_map)
                .setEnumClass(Shadow.class)
                .setVisibilityRule(this::showShadowItem));

        // The shadow blur starts at 1, so a visible shadow always has some blur, up to 200.
        list.add(new SliderSettingItem(this, "fx_shadow_blur")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_shadow_blur)
                .setIcon(CommunityMaterial.Icon.cmd_blur)
                .setMin(1)
                .setMax(200)
                .setVisibilityRule(this::showShadowBlur));

        // The range stops at 359 rather than 360, so the top and bottom ends of the slider never
        // give the same value.
        list.add(new SliderSettingItem(this, "fx_shadow_direction")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_shadow_direction)
                .setIcon(CommunityMaterial.Icon.cmd_rotate_left)
                .setMin(0)
                .setMax(359)
                .setVisibilityRule(this::showShadowDirection));

        // Distance may be 0, which leaves the shadow directly under the content even with blur
        // set.
        list.add(new SliderSettingItem(this, "fx_shadow_distance")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_shadow_distance)
                .setIcon(CommunityMaterial.Icon.cmd_altimeter)
                .setMin(0)
                .setMax(120)
                .setVisibilityRule(this::showShadowDistance));

        // Like the gradient color item, the shadow color has no icon.
        list.add(new ColorItem(this, "fx_shadow_color")
                .setTitleResId(AppResources.StringRes.editor_settings_fx_shadow_color)
                .setVisibilityRule(this::showShadowColor));

        return list;
    }
}
