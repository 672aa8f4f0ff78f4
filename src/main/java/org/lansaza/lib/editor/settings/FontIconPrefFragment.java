/*
 * Builds the rows for a font icon in this order: the icon set, the icon within that set, its size,
 * and then the shared rotation rows. The icon row is tied to the set row: setText is given the
 * set's key, so the icon row follows whichever set is stored under icon_set.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.IconSetPickerDialog;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.DialogItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.TextItem;
import org.lansaza.lib.utils.FileUtils;

/**
 * The "icon" section of a font icon module: its icon set, the icon picked from that set, its
 * size and rotation, as the icon section lists them.
 */
public class FontIconPrefFragment extends StaticRListPrefFragment {

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "icon_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        // The set is shown by its font's name, and the icon picker opens on that set.
        items.add(new DialogItem(this, "icon_set")
                .setDialogClass(IconSetPickerDialog.class)
                .setDialogListener(FileUtils::getFontName)
                .setTitleResId(R.string.editor_settings_fonticon_set)
                .setIcon(CommunityMaterial.Icon.cmd_folder_star));
        // setText receives the key of the set row, not text to display. If either key is renamed,
        // both must change together.
        items.add(new TextItem(this, "icon_icon")
                .setText("icon_set")
                .setTitleResId(R.string.editor_settings_fonticon_icon)
                .setIcon(CommunityMaterial.Icon.cmd_star));
        // The size row allows 1 to 10000, with 20 as its default.
        items.add(new NumberItem(this, "icon_size")
                .setTitleResId(R.string.editor_settings_fonticon_size)
                .setIcon(CommunityMaterial.Icon.cmd_format_size)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(20));
        // The rotation rows come last and use the icon_ prefix like every other key on this page.
        addRotateItems(items, "icon_rotate_mode", "icon_rotate_offset", "icon_rotate_radius");
        return items;
    }
}
