/*
 * Builds the rows for a text module. The size type chosen in text_size_type decides which size
 * rows appear. The width, height and line count rows each follow a flag of the chosen FontSize,
 * and the font height row follows two named types. All these rules call getSizeType when they run,
 * so they track the stored choice, and the rotation rows from the base helper close the list.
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
import org.lansaza.lib.options.FontSize;
import org.lansaza.lib.options.TextAlign;

/**
 * The "text" section of a text module: the text, its font, size and alignment, as the module's
 * text section lists them.
 */
public class TextPrefFragment extends StaticRListPrefFragment {

    /**
     * This is read at every call, not cached, so each visibility rule sees the current size type.
     */
    private FontSize getSizeType() {
        return getEnumValue(FontSize.class, "text_size_type");
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "text_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        items.add(new BundleSettingItem(this, "text_expression")
                .setTitleResId(R.string.editor_settings_text)
                .setIcon(CommunityMaterial.Icon.cmd_format_text));
        items.add(new FontItem(this, "text_family")
                .setTitleResId(R.string.editor_settings_font_family)
                .setIcon(CommunityMaterial.Icon.cmd_format_font));
        items.add(new EnumListItem(this, "text_size_type")
                .setTitleResId(R.string.editor_settings_font_size_type)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setEnumClass(FontSize.class));
        // Width and height both allow 1 to 10000 with default 20. They follow separate flags, so a
        // size type may show one, both or neither.
        items.add(new NumberItem(this, "text_width")
                .setTitleResId(R.string.editor_settings_font_text_width)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(20)
                .setVisibilityRule(v -> getSizeType().hasWidth()));
        items.add(new NumberItem(this, "text_height")
                .setTitleResId(R.string.editor_settings_font_text_height)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(20)
                .setVisibilityRule(v -> getSizeType().hasHeight()));
        // Lines is the only size row whose minimum is 0. Its range is 0 to 100 with default 5.
        items.add(new NumberItem(this, "text_lines")
                .setTitleResId(R.string.editor_settings_font_text_lines)
                .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
                .setMinValue(0)
                .setMaxValue(100)
                .setDefaultValue(5)
                .setVisibilityRule(v -> getSizeType().hasMaxLines()));
        // Font height shows only for SINGLE_FONT_HEIGHT and FIXED_WIDTH, and every other size type
        // hides it. Because these are enum constants, == compares them by identity.
        items.add(new NumberItem(this, "text_size")
                .setTitleResId(R.string.editor_settings_font_height)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(20)
                .setVisibilityRule(v -> getSizeType() == FontSize.SINGLE_FONT_HEIGHT
                        || getSizeType() == FontSize.FIXED_WIDTH));
        // The alignment row has no visibility rule, so it shows for every size type.
        items.add(new EnumListItem(this, "text_align")
                .setTitleResId(R.string.editor_settings_font_align)
                .setIcon(CommunityMaterial.Icon.cmd_format_align_left)
                .setEnumClass(TextAlign.class));
        // The rotation rows come after alignment and use the text_ prefix like the rest.
        addRotateItems(items, "text_rotate_mode", "text_rotate_offset", "text_rotate_radius");
        return items;
    }
}
