/*
 * Builds the fixed style list for a series element. It holds style and spacing-mode enums, size
 * and spacing numbers whose visibility follows the spacing mode, then text size, font family, text
 * alignment, grow mode, grow value and a rotation slider. Only the size and spacing items have
 * visibility rules; every other item is always listed. Unlike the progress and shape lists here,
 * it adds no rotate mode, offset and radius group, only a single "style_rotate" slider.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.FontItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.GrowMode;
import org.lansaza.lib.options.ProgressStyle;
import org.lansaza.lib.options.SeriesSpacingMode;
import org.lansaza.lib.options.TextAlign;

public class SeriesStylePrefFragment extends StaticRListPrefFragment {

    /**
     * Size and spacing follow two separate flags of the same SeriesSpacingMode, so a mode can show
     * either item, both or neither.
     */
    private boolean isSizeEnabled(BaseSettingItem item) {
        return getEnumValue(SeriesSpacingMode.class, "style_mode").hasSize();
    }

    private boolean isSpacingEnabled(BaseSettingItem item) {
        return getEnumValue(SeriesSpacingMode.class, "style_mode").hasSpacing();
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "style_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "style_style")
                .setTitleResId(R.string.editor_settings_style)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setEnumClass(ProgressStyle.class));
        items.add(new EnumListItem(this, "style_mode")
                .setTitleResId(R.string.editor_settings_spacing_mode)
                .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
                .setEnumClass(SeriesSpacingMode.class));
        // Item size ranges from 1 to 2000 with a default of 20, and is visible only when the
        // spacing mode has a size.
        items.add(new NumberItem(this, "style_size")
                .setTitleResId(R.string.editor_settings_size)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(2000)
                .setDefaultValue(20)
                .setVisibilityRule(this::isSizeEnabled));
        // Spacing has no bounds or default set here, only its visibility rule.
        items.add(new NumberItem(this, "style_spacing")
                .setTitleResId(R.string.editor_settings_spacing)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
                .setVisibilityRule(this::isSpacingEnabled));
        // Text size uses the same 1..2000 range and default of 20 as the item size, but is stored
        // separately under "style_tsize".
        items.add(new NumberItem(this, "style_tsize")
                .setTitleResId(R.string.editor_settings_series_tsize)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(2000)
                .setDefaultValue(20));
        items.add(new FontItem(this, "style_tfamily")
                .setTitleResId(R.string.editor_settings_font_family)
                .setIcon(CommunityMaterial.Icon.cmd_format_font));
        items.add(new EnumListItem(this, "style_align")
                .setTitleResId(R.string.editor_settings_font_align)
                .setIcon(CommunityMaterial.Icon.cmd_format_indent_increase)
                .setEnumClass(TextAlign.class));
        items.add(new EnumListItem(this, "style_gmode")
                .setTitleResId(R.string.editor_settings_grow_mode)
                .setIcon(CommunityMaterial.Icon.cmd_decimal_increase)
                .setEnumClass(GrowMode.class));
        // Grow has no bounds and no visibility rule, unlike the progress style list, where grow
        // depends on mode and style.
        items.add(new NumberItem(this, "style_grow")
                .setTitleResId(R.string.editor_settings_grow)
                .setIcon(CommunityMaterial.Icon.cmd_resize_bottom_right));
        // The rotation slider spans 0 to 360 and is always shown.
        items.add(new SliderSettingItem(this, "style_rotate")
                .setTitleResId(R.string.editor_settings_rotate)
                .setIcon(CommunityMaterial.Icon.cmd_format_rotate_90)
                .setMin(0)
                .setMax(360)
        );


        return items;
    }
}
