/*
 * Base for settings lists with fixed items: it marks them static and offers a helper that appends
 * a rotation group. The helper adds a Rotate enum item and an offset slider. When
 * isRadiusSupported returns true it also adds a radius number. The slider and the radius are
 * visible only while the chosen rotate mode has an offset. Subclasses supply the key prefix and
 * the item list.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.Rotate;

public abstract class StaticRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected boolean isStatic() {
        return true;
    }

    /**
     * Convenience form that always turns off flip options; the progress, series and shape lists
     * call this one.
     */
    protected final void addRotateItems(@NonNull List<BaseSettingItem> items,
                                        @NonNull String modeKey,
                                        @NonNull String angleKey,
                                        @NonNull String radiusKey) {
        addRotateItemsWithFlip(items, modeKey, angleKey, radiusKey, false);
    }

    protected final void addRotateItemsWithFlip(@NonNull List<BaseSettingItem> items,
                                        @NonNull String modeKey,
                                        @NonNull String angleKey,
                                        @NonNull String radiusKey, boolean supportFlip) {
        // Add Rotate option
        EnumListItem rotateItem = (EnumListItem) new EnumListItem(this, modeKey)
                .setTitleResId(R.string.editor_settings_rotate_mode)
                .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                .setEnumClass(Rotate.class);
        // Without flip support, FLIP_X and FLIP_Y are passed to setSelected with false on the
        // rotate item.
        if (!supportFlip) {
            rotateItem.setSelected(Rotate.FLIP_X, false)
                .setSelected(Rotate.FLIP_Y, false);
        }
        items.add(rotateItem);

        // Offset runs from 0 to 359, so 360, which equals 0 degrees, is not offered twice.
        items.add(new SliderSettingItem(this, angleKey)
                .setTitleResId(R.string.editor_settings_rotate_offset)
                .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                .setMin(0)
                .setMax(359)
                .setVisibilityRule(v -> isOffsetEnabled(modeKey, v)));

        // The radius item is left out entirely when isRadiusSupported is false, so a rotation
        // group may add two items or three.
        if (isRadiusSupported()) {
            // Radius ranges from -720 to 720 with a default of 20, so negative values are allowed.
            items.add(new NumberItem(this, radiusKey)
                    .setTitleResId(R.string.editor_settings_rotate_radius)
                    .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                    .setMinValue(-720)
                    .setMaxValue(720)
                    .setDefaultValue(20)
                    .setVisibilityRule(v -> isRadiusEnabled(modeKey, v)));
        }
    }

    /**
     * The lambdas capture modeKey, so each rotation group reads its own mode key; the item
     * argument is unused.
     */
    private boolean isOffsetEnabled(String modeKey, BaseSettingItem item) {
        return getEnumValue(Rotate.class, modeKey).hasOffset();
    }

    private boolean isRadiusEnabled(String modeKey, BaseSettingItem item) {
        return getEnumValue(Rotate.class, modeKey).hasOffset();
    }

    @Nullable
    @Override
    protected abstract String getKeyPrefix();

    /*
     * Creates the items, derived classes must implement this method to return the list of items
     */
    @Override
    protected abstract List<BaseSettingItem> createItems();

}
