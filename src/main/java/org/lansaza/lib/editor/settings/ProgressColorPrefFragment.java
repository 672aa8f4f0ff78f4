/*
 * Builds the progress color settings under the "color_" prefix. The "color_color"
 * ProgressColorMode choice drives the visibility rules of the foreground, gradient and multi-color
 * rows, while the background color is always shown. The paint mode row is added only when the app
 * has a unique bitmap or the module is not the root.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.BundleSettingItem;
import org.lansaza.lib.editor.settings.items.ColorItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.ProgressColorMode;

public class ProgressColorPrefFragment extends StaticRListPrefFragment {
    
    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "color_";
    }


    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> list = new ArrayList<>();

        // The mode chosen here is read by the three visibility rules below.
        list.add(new EnumListItem(this, "color_color")
                .setTitleResId(R.string.editor_settings_progress_mode)
                .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                .setEnumClass(ProgressColorMode.class)
        );

        list.add(new ColorItem(this, "color_fgcolor")
                .setTitleResId(R.string.editor_settings_paint_fgcolor)
                .setIcon(CommunityMaterial.Icon.cmd_palette)
                .setVisibilityRule(this::hasFgColorEnabled)
        );


        // The background color has no rule, so it shows for every mode.
        list.add(new ColorItem(this, "color_bgcolor")
                .setTitleResId(R.string.editor_settings_paint_bgcolor)
                .setIcon(CommunityMaterial.Icon.cmd_format_color_fill)
        );

        list.add(new ColorItem(this, "color_tcolor")
                .setTitleResId(R.string.editor_settings_paint_gcolor)
                .setIcon(CommunityMaterial.Icon.cmd_palette_advanced)
                .setVisibilityRule(this::hasGradientEnabled)

        );

        list.add(new BundleSettingItem(this, "color_mcolor")
                .setTitleResId(R.string.editor_settings_paint_mcolor)
                .setIcon(CommunityMaterial.Icon.cmd_gradient)
                .setIconResId(R.string.editor_settings_paint_mcolor_tip)
                .setVisibilityRule(this::hasMultiColorEnabled)
        );

        // Unlike a visibility rule, this check runs only when createItems builds the list, so the
        // mode row does not appear or disappear until the items are created again.
        if (AppContext.getInstance().hasUniqueBitmap() || !isOnRoot()) {
            list.add(new EnumListItem(this, "color_mode")
                    .setTitleResId(R.string.editor_settings_paint_mode)
                    .setIcon(CommunityMaterial.Icon.cmd_image_filter_black_white)
                    .setEnumClass(PaintMode.class)
            );
        }

        return list;
    }

    /**
     * Each rule ignores its item argument and asks the currently stored mode which color inputs it
     * uses.
     */
    private boolean hasFgColorEnabled(BaseSettingItem item) {
        return getEnumSetting(ProgressColorMode.class, "color_color").hasFGColor();
    }

    private boolean hasGradientEnabled(BaseSettingItem item) {
        return getEnumSetting(ProgressColorMode.class, "color_color").hasGradientColor();
    }

    private boolean hasMultiColorEnabled(BaseSettingItem item) {
        return getEnumSetting(ProgressColorMode.class, "color_color").hasMultiColor();
    }


}
