/*
 * Builds the paint settings list under the "paint_" prefix: a style enum, a color, a stroke slider
 * and a paint mode enum. The stroke width appears only when the chosen style is STROKE. The paint
 * mode appears only when the app has a unique bitmap or the edited module is not the root, and
 * both rules are checked again whenever visibility is evaluated.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.ColorItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;

public class PaintPrefFragment extends StaticRListPrefFragment {

    @Nullable
    @Override
    public String getKeyPrefix() {
        return "paint_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> list = new ArrayList<>();

        list.add(new EnumListItem(this, "paint_style")
                .setTitleResId(R.string.editor_settings_paint_style)
                .setIcon(CommunityMaterial.Icon.cmd_border_style)
                .setEnumClass(PaintStyle.class)
        );

        list.add(new ColorItem(this, "paint_color")
                .setTitleResId(R.string.editor_settings_paint_color)
                .setIcon(CommunityMaterial.Icon.cmd_palette)
        );

        // The stroke width ranges from 1 to 360, and the row is shown only for the STROKE style.
        list.add(new SliderSettingItem(this, "paint_stroke")
                .setTitleResId(R.string.editor_settings_paint_stroke)
                .setIcon(CommunityMaterial.Icon.cmd_border_all)
                .setMin(1)
                .setMax(360)
                .setVisibilityRule(this::isStrokeStyle)
        );

        list.add(new EnumListItem(this, "paint_mode")
                .setTitleResId(R.string.editor_settings_paint_mode)
                .setIcon(CommunityMaterial.Icon.cmd_filter_outline)
                .setEnumClass(PaintMode.class)
                .setVisibilityRule(this::isBitmapModeAvailable)
        );

        return list;
    }

    private boolean isStrokeStyle(BaseSettingItem item) {
        return getEnumSetting(PaintStyle.class, "paint_style") == PaintStyle.STROKE;
    }

    /**
     * Off the root, the mode is always available. On the root, it depends on AppContext reporting
     * a unique bitmap.
     */
    private boolean isBitmapModeAvailable(BaseSettingItem item) {
        return AppContext.getInstance().hasUniqueBitmap() || !isOnRoot();
    }

}
