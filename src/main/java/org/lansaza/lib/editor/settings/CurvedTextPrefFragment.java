/*
 * Builds the list of setting rows for curved text, in the order the page shows them. Each row is
 * bound to a key that begins with the prefix from getKeyPrefix. The width and spacing rows depend
 * on the mode picked in the text_mode row: their visibility rules call getMode, which reads
 * text_mode each time a rule runs rather than once when the list is built. The base class's
 * addRotateItems helper adds the shared rotation rows between spacing and ratio.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.BundleSettingItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.FontItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.CurvedTextMode;
import org.lansaza.lib.options.TextFilter;

/**
 * The "text" section of a curved text module: the text, its font, size, mode, filter, angle,
 * width, spacing, rotation, ratio and skew, as the curved text section lists them.
 */
public class CurvedTextPrefFragment extends StaticRListPrefFragment {

    /**
     * This is read again on every call, so a rule that calls it sees the mode stored at that
     * moment, not the mode stored when createItems ran.
     */
    private CurvedTextMode getMode() {
        return getEnumValue(CurvedTextMode.class, "text_mode");
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        // This matches the start of every key created below, from text_expression to text_skew,
        // including the three rotate keys.
        return "text_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        // A new list is built on each call, and the rows appear in the order they are added here.
        List<BaseSettingItem> items = new ArrayList<>();
        items.add(new BundleSettingItem(this, "text_expression")
                .setTitleResId(R.string.editor_settings_text)
                .setIcon(CommunityMaterial.Icon.cmd_format_text));
        items.add(new FontItem(this, "text_family")
                .setTitleResId(R.string.editor_settings_font_family)
                .setIcon(CommunityMaterial.Icon.cmd_format_font));
        // The size row allows 1 to 720, with 20 as its default.
        items.add(new NumberItem(this, "text_size")
                .setTitleResId(R.string.editor_settings_font_height)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(720)
                .setDefaultValue(20));
        items.add(new EnumListItem(this, "text_mode")
                .setTitleResId(R.string.editor_settings_font_mode)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setEnumClass(CurvedTextMode.class));
        // The filter is a set: any of the text filters may apply at once.
        items.add(new EnumListItem(this, "text_filter")
                .setTitleResId(R.string.editor_settings_font_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(TextFilter.class)
                .setMultiSelect());
        // The angle covers one full turn on either side of zero, from -360 to 360, with 15 as its
        // default.
        items.add(new NumberItem(this, "text_angle")
                .setTitleResId(R.string.editor_settings_shape_angle)
                .setIcon(CommunityMaterial.Icon.cmd_vector_triangle)
                .setMinValue(-360)
                .setMaxValue(360)
                .setDefaultValue(15));
        // Width and spacing are shown only for the modes that use them.
        items.add(new NumberItem(this, "text_width")
                .setTitleResId(R.string.editor_settings_font_text_width)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(1000)
                .setDefaultValue(25)
                .setVisibilityRule(v -> getMode().hasWidth()));
        items.add(new NumberItem(this, "text_spacing")
                .setTitleResId(R.string.editor_settings_font_text_spacing)
                .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
                .setMinValue(-1000)
                .setMaxValue(1000)
                .setDefaultValue(5)
                .setVisibilityRule(v -> getMode().hasSpacing()));
        // The helper gets the three rotate keys, all under the text_ prefix, and adds its rows at
        // this point of the list. That places them after spacing and before ratio.
        addRotateItems(items, "text_rotate_mode", "text_rotate_offset", "text_rotate_radius");
        // Ratio has a symmetric range of -80 to 80 with default 5. Skew below allows -1000 to 1000
        // with default 25.
        items.add(new NumberItem(this, "text_ratio")
                .setTitleResId(R.string.editor_settings_shape_ratio)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setMinValue(-80)
                .setMaxValue(80)
                .setDefaultValue(5));
        items.add(new NumberItem(this, "text_skew")
                .setTitleResId(R.string.editor_settings_shape_skew)
                .setIcon(CommunityMaterial.Icon.cmd_format_italic)
                .setMinValue(-1000)
                .setMaxValue(1000)
                .setDefaultValue(25));
        return items;
    }
}
