/*
 * Builds the fixed settings list for a series element. It holds a mode enum, then formula, current
 * and count fields shown only in the custom mode, a locked text filter, and the shared rotation
 * items. Each visibility rule compares the "series_series" value with SeriesMode.CUSTOM, so the
 * three custom fields appear and disappear together.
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
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.SeriesMode;
import org.lansaza.lib.options.TextFilter;

public class SeriesPrefFragment extends StaticRListPrefFragment {

    /**
     * The item parameter is unused; this rule and the two below depend only on the stored series
     * mode.
     */
    private boolean isFormulaEnabled(BaseSettingItem item) {
        return getEnumValue(SeriesMode.class, "series_series") == SeriesMode.CUSTOM;
    }

    private boolean isCurrentEnabled(BaseSettingItem item) {
        return getEnumValue(SeriesMode.class, "series_series") == SeriesMode.CUSTOM;
    }

    private boolean isCountEnabled(BaseSettingItem item) {
        return getEnumValue(SeriesMode.class, "series_series") == SeriesMode.CUSTOM;
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "series_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "series_series")
                .setTitleResId(R.string.editor_settings_series_mode)
                .setIcon(CommunityMaterial.Icon.cmd_format_list_bulleted)
                .setEnumClass(SeriesMode.class));
        // The formula bundle passes an extra int "index" of 1 and is kept open. The current bundle
        // below passes neither.
        items.add(new BundleSettingItem(this, "series_formula")
                .setTitleResId(R.string.editor_settings_series_formula)
                .setIcon(CommunityMaterial.Icon.cmd_select_all)
                .putExtraInt("index", 1)
                .setKeepOpen(true)
                .setIconResId(R.string.editor_settings_series_formula_tip)
                .setVisibilityRule(this::isFormulaEnabled));

        items.add(new BundleSettingItem(this, "series_current")
                .setTitleResId(R.string.editor_settings_series_current)
                .setIcon(CommunityMaterial.Icon.cmd_tab_unselected)
                .setIconResId(R.string.editor_settings_series_current_tip)
                .setVisibilityRule(this::isCurrentEnabled));
        // Count is bounded to 5..100 with a default of 10.
        items.add(new NumberItem(this, "series_count")
                .setTitleResId(R.string.editor_settings_series_count)
                .setIcon(CommunityMaterial.Icon.cmd_ethernet)
                .setMinValue(5)
                .setMaxValue(100)
                .setDefaultValue(10)
                .setVisibilityRule(this::isCountEnabled));
        // The filter item is always listed and marked locked through setLocked.
        items.add(new EnumListItem(this, "series_filter")
                .setTitleResId(R.string.editor_settings_font_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(TextFilter.class)
                .setLocked());

        // Appends rotation mode, offset and radius under the "series_rotate_" keys, with flip
        // options turned off.
        addRotateItems(items, "series_rotate_mode", "series_rotate_offset", "series_rotate_radius");

        return items;
    }
}
