/*
 * Builds the fixed list of notification settings, each bound to a key with the "notify_" prefix.
 * The style and icon enum lists are always shown. The text, font and line-spacing items carry
 * visibility rules that read the currently chosen NotifyIcon value each time they are checked, so
 * changing the icon option shows or hides them.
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
import org.lansaza.lib.editor.settings.items.BundleSettingItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.NotifyIcon;
import org.lansaza.lib.options.NotifyStyle;

public class NotifyPrefFragment extends StaticRListPrefFragment {

    @Nullable
    @Override
    public String getKeyPrefix() {
        return "notify_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> list = new ArrayList<>();

        // This row and the others, except the font row, turn off both checking and reordering. The
        // font row turns off only checking.
        list.add(new EnumListItem(this, "notify_style")
                .setTitleResId(R.string.editor_settings_notification_style)
                .setIcon(CommunityMaterial.Icon.cmd_page_layout_body)
                .setCheckable(false)
                .setReorderable(false)
                .setEnumClass(NotifyStyle.class)
        );

        list.add(new EnumListItem(this, "notify_icon")
                .setTitleResId(R.string.editor_settings_notification_icon)
                .setIcon(CommunityMaterial.Icon.cmd_image_multiple)
                .setCheckable(false)
                .setReorderable(false)
                .setEnumClass(NotifyIcon.class)
        );

        list.add(new NumberItem(this, "notify_icon_pad")
                .setTitleResId(R.string.editor_settings_notification_pad)
                .setIcon(CommunityMaterial.Icon.cmd_resize_bottom_right)
                .setCheckable(false)
                .setReorderable(false)
        );

        // The text row appears only while the chosen NotifyIcon value reports a custom expression.
        list.add(new BundleSettingItem(this, "notify_icon_text")
                .setTitleResId(R.string.editor_settings_notification_text)
                .setIcon(CommunityMaterial.Icon.cmd_format_text)
                .setCheckable(false)
                .setReorderable(false)
                .setVisibilityRule(this::isExpressionEnabled)
        );
        // Unlike its neighbours, the font row never calls setReorderable(false), so it keeps the
        // item's default for that setting.
        list.add(new FontItem(this, "notify_icon_font")
                .setTitleResId(R.string.editor_settings_notification_font)
                .setIcon(CommunityMaterial.Icon.cmd_format_font)
                .setCheckable(false)
                .setVisibilityRule(this::isCustomTypefaceEnabled)
        );

        // Line spacing uses the same custom-typeface flag as the font row, so the two rows always
        // show and hide together.
        list.add(new NumberItem(this, "notify_icon_line_spacing")
                .setTitleResId(R.string.editor_settings_notification_line_space)
                .setIcon(CommunityMaterial.Icon.cmd_format_align_justify)
                .setCheckable(false)
                .setReorderable(false)
                .setVisibilityRule(this::isLineSpacingEnabled)
        );

        return list;
    }

    /**
     * Each rule ignores its item argument and reads the stored notify_icon value again, so the
     * result always follows the latest selection.
     */
    private boolean isExpressionEnabled(BaseSettingItem item) {
        return getEnumSetting(NotifyIcon.class, "notify_icon").getHasCustomExpression();
    }

    private boolean isCustomTypefaceEnabled(BaseSettingItem item) {
        return getEnumSetting(NotifyIcon.class, "notify_icon").getHasCustomTypeface();
    }

    private boolean isLineSpacingEnabled(BaseSettingItem item) {
        return getEnumSetting(NotifyIcon.class, "notify_icon").getHasCustomTypeface();
    }

}
