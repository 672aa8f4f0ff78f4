/*
 * Builds the fixed settings list for a progress element. It holds an enum that picks the progress
 * source, then min, max, level and count numbers that appear only when that source is custom, a
 * display-mode enum, and the shared rotation items. The level field's allowed range comes from the
 * stored min and max when the list is built. onPrefChanged applies that range again whenever min
 * or max is edited, so the level item follows its bounds without the list being rebuilt.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.Progress;
import org.lansaza.lib.options.ProgressMode;

public class ProgressPrefFragment extends StaticRListPrefFragment {

    /**
     * The four visibility rules below ignore their item argument and all read the same
     * "progress_progress" enum. Min, max, level and count therefore show or hide together when the
     * user switches between a custom and a non-custom source.
     */
    private boolean isMinEnabled(BaseSettingItem item) {
        return getEnumValue(Progress.class, "progress_progress").isCustom();
    }

    private boolean isMaxEnabled(BaseSettingItem item) {
        return getEnumValue(Progress.class, "progress_progress").isCustom();
    }

    private boolean isLevelEnabled(BaseSettingItem item) {
        return getEnumValue(Progress.class, "progress_progress").isCustom();
    }

    private boolean isCountEnabled(BaseSettingItem item) {
        return getEnumValue(Progress.class, "progress_progress").isCustom();
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        // Every key created in this list starts with this prefix.
        return "progress_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        items.add(new EnumListItem(this, "progress_progress")
                .setTitleResId(R.string.editor_settings_progress_progress)
                .setIcon(CommunityMaterial.Icon.cmd_barcode)
                .setEnumClass(Progress.class));
        items.add(new NumberItem(this, "progress_min")
                .setTitleResId(R.string.editor_settings_progress_min)
                .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_left)
                .setVisibilityRule(this::isMinEnabled));
        items.add(new NumberItem(this, "progress_max")
                .setTitleResId(R.string.editor_settings_progress_max)
                .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_right)
                .setVisibilityRule(this::isMaxEnabled));
        // The level bounds are the stored float min and max cast to int, which truncates toward
        // zero: min 2.9 and max 10.5 give a level range of 2 to 10. These bounds are only a
        // snapshot taken at build time and are updated in onPrefChanged.
        items.add(new NumberItem(this, "progress_level")
                .setTitleResId(R.string.editor_settings_progress_level)
                .setIcon(CommunityMaterial.Icon.cmd_stairs)
                .setMinValue((int) getFloatValue("progress_min"))
                .setMaxValue((int) getFloatValue("progress_max"))
                .setVisibilityRule(this::isLevelEnabled));
        items.add(new EnumListItem(this, "progress_mode")
                .setTitleResId(R.string.editor_settings_progress_mode)
                .setIcon(CommunityMaterial.Icon.cmd_chart_arc)
                .setEnumClass(ProgressMode.class));
        // Count is limited to 5..100 with a default of 10, and it shares the custom-source
        // visibility rule.
        items.add(new NumberItem(this, "progress_count")
                .setTitleResId(R.string.editor_settings_progress_count)
                .setIcon(CommunityMaterial.Icon.cmd_counter)
                .setMinValue(5)
                .setMaxValue(100)
                .setDefaultValue(10)
                .setVisibilityRule(this::isCountEnabled));

        // Appends the rotation mode, offset and radius items from the base class, with flip
        // options turned off.
        addRotateItems(items, "progress_rotate_mode", "progress_rotate_offset", "progress_rotate_radius");

        return items;
    }

    @Override
    public void onPrefChanged(@NonNull String key) {
        // Only edits to min or max change the level range; any other key passes through with
        // nothing done.
        if ("progress_min".equals(key) || "progress_max".equals(key)) {
            NumberItem item = (NumberItem) findItem("progress_level");
            // When no level item is found, the update is skipped.
            if (item != null) {
                item.setMinValue((int) getFloatValue("progress_min"))
                    .setMaxValue((int) getFloatValue("progress_max"));
                // refreshItem is called once, after both setters, so the level item is refreshed
                // with the new min and max together.
                refreshItem(item);
            }
        }
    }
}
