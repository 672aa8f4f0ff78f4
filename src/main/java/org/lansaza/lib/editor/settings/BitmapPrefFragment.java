/*
 * Builds the fixed rows for the module's "bitmap_" keys. Movie modules get a movie mode row and a
 * movie picker. Other modules get a mode row plus a bitmap or SVG picker, each shown only for its
 * mode. All modules then get the sizing, rotation, opacity and filter rows. Blur and background
 * removal are added only for non-movie modules, and dim comes last for both. The visibility rules
 * read the current enum values through the helpers each time the rows are filtered, so changing
 * the mode, scale mode or filter shows or hides the rows that depend on it.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.BitmapModeItem;
import org.lansaza.lib.editor.settings.items.ColorItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.editor.settings.items.TextSettingItem;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.BitmapScaleMode;
import org.lansaza.lib.options.MovieMode;
import org.lansaza.lib.render.MovieModule;

/**
 * The "bitmap" section of an image or movie module: the picked image, vector or movie, its size,
 * rotation, opacity, filter, blur, background removal and dim, as the bitmap section lists them.
 */
public class BitmapPrefFragment extends StaticRListPrefFragment {

    /**
     * These read the module's current value each time they are called, so visibility rules never
     * go stale.
     */
    private BitmapMode getMode() {
        return getEnumValue(BitmapMode.class, "bitmap_mode");
    }

    private BitmapScaleMode getScaleMode() {
        return getEnumValue(BitmapScaleMode.class, "bitmap_scale_mode");
    }

    private BitmapColorFilter getFilter() {
        return getEnumValue(BitmapColorFilter.class, "bitmap_filter");
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "bitmap_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        // The module's class is checked once and decides which mode and picker rows are built, and
        // whether blur and background removal are added at all.
        boolean movie = getModule() instanceof MovieModule;
        if (movie) {
            items.add(new EnumListItem(this, "bitmap_movie_mode")
                    .setTitleResId(R.string.editor_settings_bmp_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_movie)
                    .setEnumClass(MovieMode.class));
            // The movie picker is always shown, since a movie module has no mode choice that could
            // hide it.
            items.add(new BitmapModeItem(this, "bitmap_movie_uri")
                    .setBitmapMode(BitmapMode.MOVIE)
                    .setTitleResId(R.string.editor_settings_bmp_pick)
                    .setIcon(CommunityMaterial.Icon.cmd_file_image));
        } else {
            items.add(new EnumListItem(this, "bitmap_mode")
                    .setTitleResId(R.string.editor_settings_bmp_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_image)
                    .setEnumClass(BitmapMode.class));
            // No bitmap mode is set on this picker, unlike the SVG and movie pickers, and it is
            // shown only while the mode is BITMAP.
            items.add(new BitmapModeItem(this, "bitmap_bitmap")
                    .setTitleResId(R.string.editor_settings_bmp_pick)
                    .setIcon(CommunityMaterial.Icon.cmd_file_image)
                    .setVisibilityRule(v -> getMode() == BitmapMode.BITMAP));
            items.add(new BitmapModeItem(this, "bitmap_svg")
                    .setBitmapMode(BitmapMode.VECTOR)
                    .setTitleResId(R.string.editor_settings_bmp_svg)
                    .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                    .setVisibilityRule(v -> getMode() == BitmapMode.VECTOR));
        }
        // The sizing choice drives the visibility of the width and height rows below.
        items.add(new EnumListItem(this, "bitmap_scale_mode")
                .setTitleResId(R.string.editor_settings_bmp_sizing)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setEnumClass(BitmapScaleMode.class));
        // Width and height run from 1 to 9998, each shown where the scale mode uses it.
        items.add(new NumberItem(this, "bitmap_width")
                .setTitleResId(R.string.editor_settings_bmp_width)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(9998)
                .setDefaultValue(5)
                .setVisibilityRule(v -> getScaleMode().hasWidth()));
        items.add(new NumberItem(this, "bitmap_height")
                .setTitleResId(R.string.editor_settings_bmp_height)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(9998)
                .setDefaultValue(5)
                .setVisibilityRule(v -> getScaleMode().hasHeight()));
        // These rotation rows use the section's own keys for rotation mode, angle and radius; the
        // radius row fits the base page's isRadiusSupported, which returns true.
        addRotateItemsWithFlip(items, "bitmap_rmode", "bitmap_rotate", "bitmap_rradius", true);
        // Opacity is a slider from 0 to 100.
        items.add(new SliderSettingItem(this, "bitmap_alpha")
                .setTitleResId(R.string.editor_settings_bmp_alpha)
                .setIcon(CommunityMaterial.Icon.cmd_opacity)
                .setMin(0)
                .setMax(100));
        items.add(new EnumListItem(this, "bitmap_filter")
                .setTitleResId(R.string.editor_settings_bmp_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(BitmapColorFilter.class));
        // The amount row is shown only when the chosen filter has an amount, and the color row
        // only when it has a color, so a filter may show either, both or neither.
        items.add(new SliderSettingItem(this, "bitmap_filter_amount")
                .setTitleResId(R.string.editor_settings_bmp_filter_amount)
                .setIcon(CommunityMaterial.Icon.cmd_tune)
                .setMin(0)
                .setMax(100)
                .setVisibilityRule(v -> getFilter().hasAmount()));
        items.add(new ColorItem(this, "bitmap_filter_color")
                .setTitleResId(R.string.editor_settings_bmp_filter_color)
                .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                .setVisibilityRule(v -> getFilter().hasColor()));
        // Blur and background removal exist for still images only; a movie module never has these
        // rows.
        if (!movie) {
            items.add(new NumberItem(this, "bitmap_blur")
                    .setTitleResId(R.string.editor_settings_bmp_blur)
                    .setIcon(CommunityMaterial.Icon.cmd_blur)
                    .setMinValue(0)
                    .setMaxValue(100)
                    .setDefaultValue(5));
            items.add(new TextSettingItem(this, "bitmap_rmbg")
                    .setTitleResId(R.string.editor_settings_bmp_rmbg)
                    .setIcon(CommunityMaterial.Icon.cmd_content_cut));
        }
        // Dim is added for both movies and images and has no visibility rule.
        items.add(new SliderSettingItem(this, "bitmap_dim")
                .setTitleResId(R.string.editor_settings_bmp_dim)
                .setIcon(CommunityMaterial.Icon.cmd_brightness_6)
                .setMin(0)
                .setMax(100));
        return items;
    }
}
