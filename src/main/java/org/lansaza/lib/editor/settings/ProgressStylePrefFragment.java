/*
 * Builds the fixed style list for a progress element. Each item's visibility depends on the mode
 * stored under "progress_mode" and, for some items, also on the chosen style or shape. Height,
 * growth, alignment and rotation each combine two enum values, and alignment also needs a nonzero
 * grow value. The fragment keeps the last mode it saw in mProgressMode: createItems clears it, the
 * first visible event fills it, and later visible events compare against it and call
 * resetItemValue on "progress_mode" when the mode has changed.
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
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.ProgressAlign;
import org.lansaza.lib.options.ProgressMode;
import org.lansaza.lib.options.ProgressShape;
import org.lansaza.lib.options.ProgressStyle;

public class ProgressStylePrefFragment extends StaticRListPrefFragment {

    /**
     * Holds the last progress mode seen while the fragment was visible with a render module
     * attached. Null means no mode has been recorded since the items were last created.
     */
    private ProgressMode mProgressMode = null;

    private boolean isShapeEnabled(BaseSettingItem item) {
        return getEnumValue(ProgressMode.class, "progress_mode").hasShapes();
    }

    private boolean isCountEnabled(BaseSettingItem item) {
        return getEnumValue(ProgressMode.class, "progress_mode").hasCount();
    }

    /**
     * Height shows when either the mode or the selected shape has a height. A mode without height
     * still shows this item if the chosen shape has one.
     */
    private boolean isHeightEnabled(BaseSettingItem item) {
        return getEnumValue(ProgressMode.class, "progress_mode").hasHeight()
                || getEnumValue(ProgressShape.class, "style_shape").hasHeight();
    }

    private boolean isGrowEnabled(BaseSettingItem item) {
        return getEnumValue(ProgressMode.class, "progress_mode")
                .hasGrowth(getEnumValue(ProgressStyle.class, "style_style"));
    }

    /**
     * Alignment needs two things: growth must be possible for the current mode and style, and the
     * grow value must be nonzero. With grow at 0 the item stays hidden even when growth is
     * available.
     */
    private boolean isAlignEnabled(BaseSettingItem item) {
        return getEnumValue(ProgressMode.class, "progress_mode")
                .hasGrowth(getEnumValue(ProgressStyle.class, "style_style"))
                && getFloatValue("style_grow") != 0;
    }

    /**
     * Rotation is offered when the mode uses shapes or when the selected shape itself supports
     * rotation.
     */
    private boolean isRotateEnabled(BaseSettingItem item) {
        return getEnumValue(ProgressMode.class, "progress_mode").hasShapes()
                || getEnumValue(ProgressShape.class, "style_shape").hasRotation();
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "style_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        // Clearing the stored mode makes the next visible event record the current mode, rather
        // than compare it with a mode saved before the list was rebuilt.
        mProgressMode = null;
        List<BaseSettingItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "style_style")
                .setTitleResId(R.string.editor_settings_style)
                .setIcon(CommunityMaterial.Icon.cmd_chart_arc)
                .setEnumClass(ProgressStyle.class));
        items.add(new NumberItem(this, "style_size")
                .setTitleResId(R.string.editor_settings_size)
                .setIcon(CommunityMaterial.Icon.cmd_chart_bubble)
                .setMinValue(1)
                .setMaxValue(2000)
                .setDefaultValue(20));
        items.add(new EnumListItem(this, "style_shape")
                .setTitleResId(R.string.editor_settings_progress_shape)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setEnumClass(ProgressShape.class)
                .setVisibilityRule(this::isShapeEnabled)
        );
        // Width uses the count rule rather than a width rule, so it appears only for modes that
        // have a count.
        items.add(new NumberItem(this, "style_width")
                .setTitleResId(R.string.editor_settings_progress_width)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_vertical)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(5)
                .setVisibilityRule(this::isCountEnabled));

        items.add(new NumberItem(this, "style_height")
                .setTitleResId(R.string.editor_settings_progress_height)
                .setIcon(CommunityMaterial.Icon.cmd_unfold_more_horizontal)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(5)
                .setVisibilityRule(this::isHeightEnabled));
        // Grow has no bounds of its own here, and isAlignEnabled reads its value to decide whether
        // alignment shows.
        items.add(new NumberItem(this, "style_grow")
                .setTitleResId(R.string.editor_settings_grow)
                .setIcon(CommunityMaterial.Icon.cmd_resize_bottom_right)
                .setPersistent()
                .setVisibilityRule(this::isGrowEnabled));
        items.add(new EnumListItem(this, "style_align")
                .setTitleResId(R.string.editor_settings_progress_align)
                .setIcon(CommunityMaterial.Icon.cmd_format_indent_increase)
                .setEnumClass(ProgressAlign.class)
                .setVisibilityRule(this::isAlignEnabled));
        // The rotation slider spans 0 to 360 inclusive and follows the shape-or-rotation
        // visibility rule.
        items.add(new SliderSettingItem(this, "style_rotate")
                .setTitleResId(R.string.editor_settings_rotate)
                .setIcon(CommunityMaterial.Icon.cmd_format_rotate_90)
                .setMin(0)
                .setMax(360)
                .setVisibilityRule(this::isRotateEnabled)
        );

        return items;
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // No tracking happens while the fragment is hidden or has no render module. A mode change
        // made then is compared on the next visible event that has a module.
        if (visible && getRenderModule() != null) {
            if (mProgressMode == null) {
                mProgressMode = getEnumValue(ProgressMode.class, "progress_mode");
            } else {
                ProgressMode newMode = getEnumValue(ProgressMode.class, "progress_mode");
                // Comparing by reference is enough because enum constants are singletons. When the
                // mode differs, the value for "progress_mode" is reset and the new mode becomes
                // the baseline.
                if (mProgressMode != newMode) {
                    resetItemValue("progress_mode");
                    mProgressMode = newMode;
                }
            }
        }
    }
}
