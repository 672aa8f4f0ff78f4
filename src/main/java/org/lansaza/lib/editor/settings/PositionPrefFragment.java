/*
 * Builds the position settings under the "position_" prefix. The anchor and the x/y offsets are
 * added only when the module exists and reports gravity or offset support, and that decision is
 * made once, when the list is created. The four padding rows are always created but carry
 * visibility rules: away from the root they always show, and on the root each one shows only while
 * its own value is above zero.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.AnchorMode;

public class PositionPrefFragment extends StaticRListPrefFragment {

    @Nullable
    @Override
    public String getKeyPrefix() {
        return "position_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {

        List<BaseSettingItem> list = new ArrayList<>();

        // This check runs when the list is built, not as a visibility rule, so the anchor row
        // changes only when the items are created again.
        if (getModule() != null && getModule().hasGravity()) {
            list.add(new EnumListItem(this, "position_anchor")
                    .setTitleResId(R.string.editor_settings_anchor)
                    .setIcon(CommunityMaterial.Icon.cmd_magnet)
                    .setEnumClass(AnchorMode.class)
            );
        }

        if (getModule() != null && getModule().hasOffset()) {
            // Both offset rows depend on the same hasOffset check, so they are added together or
            // not at all.
            list.add(new NumberItem(this, "position_offset_x")
                    .setTitleResId(R.string.editor_settings_offset_x)
                    .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
            );
            list.add(new NumberItem(this, "position_offset_y")
                    .setTitleResId(R.string.editor_settings_offset_y)
                    .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
            );
        }

        // Each padding row takes values from 0 to 9999 and defaults to 25.
        list.add(new NumberItem(this, "position_padding_left")
                .setTitleResId(R.string.editor_settings_padding_left)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_left)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule(this::isPaddingLeftEnabled)
        );

        list.add(new NumberItem(this, "position_padding_right")
                .setTitleResId(R.string.editor_settings_padding_right)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_right)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule(this::isPaddingRightEnabled)
        );

        list.add(new NumberItem(this, "position_padding_top")
                .setTitleResId(R.string.editor_settings_padding_top)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_up)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule(this::isPaddingTopEnabled)
        );


        list.add(new NumberItem(this, "position_padding_bottom")
                .setTitleResId(R.string.editor_settings_padding_bottom)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_down)
                .setMinValue(0)
                .setMaxValue(9999)
                .setDefaultValue(25)
                .setVisibilityRule(this::isPaddingBottomEnabled)
        );


        return list;
    }

    private boolean isPaddingLeftEnabled(BaseSettingItem item) {
        // On the root, a padding of 0 hides the row and a value such as 10 shows it. Off the root,
        // the value is never read.
        return !isOnRoot() || getFloatSetting("position_padding_left") > 0;
    }

    private boolean isPaddingRightEnabled(BaseSettingItem item) {
        return !isOnRoot() || getFloatSetting("position_padding_right") > 0;
    }

    private boolean isPaddingTopEnabled(BaseSettingItem item) {
        return !isOnRoot() || getFloatSetting("position_padding_top") > 0;
    }

    private boolean isPaddingBottomEnabled(BaseSettingItem item) {
        return !isOnRoot() || getFloatSetting("position_padding_bottom") > 0;
    }

}
