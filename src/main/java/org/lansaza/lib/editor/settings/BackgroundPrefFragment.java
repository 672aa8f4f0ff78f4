/*
 * Builds the editable list of background settings and decides which of them are shown. createItems
 * creates one item per "background_" key, and each item except the type selector gets a visibility
 * rule. Each rule reads the stored enum value of "background_type" through getEnumPref, so the
 * chosen type decides which group of items appears. SOLID shows the colour picker. IMAGE shows the
 * bitmap, scroll, filter, blur and dim items. The filter amount and filter colour items also
 * depend on the stored "background_filter" value.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.settings.items.BitmapModeItem;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.ColorItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.BackgroundScroll;
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.BitmapColorFilter;

public class BackgroundPrefFragment extends StaticRListPrefFragment {

    /**
     * The item argument is ignored; only the stored background type matters. The solid colour item
     * is visible only for SOLID, and any other type hides it.
     */
    private boolean isSolidType(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.SOLID;
    }

    /**
     * This rule and the scroll, filter, blur and dim rules below test the same condition, type
     * equal to IMAGE. Each item has its own method, so any one of them can be changed without
     * touching the others.
     */
    private boolean isBitmapPickVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    private boolean isImageScrollVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    private boolean isImageFilterVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    /**
     * Because && short-circuits, the filter preference is read only when the type is IMAGE. For
     * example, with type IMAGE and a filter whose hasAmount() returns false, the amount slider
     * stays hidden.
     */
    private boolean isFilterAmountVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE
                && getEnumPref(BitmapColorFilter.class, "background_filter").hasAmount();
    }

    /**
     * Works like the amount rule, but checks hasColor(): the filter colour picker needs the IMAGE
     * type and a filter that uses a colour.
     */
    private boolean isFilterColorVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE
                && getEnumPref(BitmapColorFilter.class, "background_filter").hasColor();
    }

    private boolean isBlurVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    private boolean isDimVisible(BaseSettingItem item) {
        return getEnumPref(BackgroundType.class, "background_type") == BackgroundType.IMAGE;
    }

    @Nullable
    @Override
    public String getKeyPrefix() {
        // Every key created in createItems starts with this prefix.
        return "background_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        // Items are returned in the order they are added, with the type selector first.
        List<BaseSettingItem> items = new ArrayList<>();
        // This selector has no visibility rule, so it is always present, and its value gates every
        // item that follows.
        items.add(new EnumListItem(this, "background_type")
                .setTitleResId(AppResources.StringRes.editor_settings_wallpaper_type)
                .setIcon(CommunityMaterial.Icon.cmd_image_broken)
                .setEnumClass(BackgroundType.class));

        items.add(new ColorItem(this, "background_color")
                .setTitleResId(AppResources.StringRes.editor_settings_wallpaper_color)
                .setIcon(CommunityMaterial.Icon.cmd_brush)
                .setVisibilityRule(this::isSolidType));

        items.add(new BitmapModeItem(this, "background_bitmap")
                .setTitleResId(AppResources.StringRes.editor_settings_wallpaper_bitmap_pick)
                .setIcon(CommunityMaterial.Icon.cmd_panorama)
                .setVisibilityRule(this::isBitmapPickVisible));

        items.add(new EnumListItem(this, "background_scroll")
                .setTitleResId(AppResources.StringRes.editor_settings_wallpaper_scroll)
                .setIcon(CommunityMaterial.Icon.cmd_move_resize)
                .setEnumClass(BackgroundScroll.class)
                .setVisibilityRule(this::isImageScrollVisible));

        items.add(new EnumListItem(this, "background_filter")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(BitmapColorFilter.class)
                .setVisibilityRule(this::isImageFilterVisible));

        // Slider limited to 0 to 100. It appears only when the selected filter reports that it
        // takes an amount.
        items.add(new SliderSettingItem(this, "background_filter_amount")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_filter_amount)
                .setIcon(CommunityMaterial.Icon.cmd_tune)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::isFilterAmountVisible));

        // Holds a filter colour, separate from the solid "background_color" item above.
        items.add(new ColorItem(this, "background_filter_color")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_filter_color)
                .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white)
                .setVisibilityRule(this::isFilterColorVisible));

        // Blur is a numeric entry limited to 0 to 200, starting at 5 when nothing is stored.
        items.add(new NumberItem(this, "background_blur")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_blur)
                .setIcon(CommunityMaterial.Icon.cmd_blur)
                .setMinValue(0)
                .setMaxValue(200)
                .setDefaultValue(5)
                .setVisibilityRule(this::isBlurVisible));

        // Dim uses the same 0 to 100 slider range as the filter amount, but it depends only on the
        // IMAGE type.
        items.add(new SliderSettingItem(this, "background_dim")
                .setTitleResId(AppResources.StringRes.editor_settings_bmp_dim)
                .setIcon(CommunityMaterial.Icon.cmd_lightbulb_outline)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(this::isDimVisible));

        return items;
    }

}
