/*
 * Builds the fixed settings list for a shape element, where the chosen "shape_type" decides which
 * dimension items appear. Width is always shown. Height appears only for asymmetric types, corners
 * and angle follow per-type flags, and the path formula and its scale mode appear only for
 * Shape.PATH. The shared rotation mode, offset and radius items are added at the end.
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
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.PathScaleMode;
import org.lansaza.lib.options.Shape;

public class ShapePrefFragment extends StaticRListPrefFragment {

    /**
     * Negated, so the height item is shown only for types that are not symmetric.
     */
    private boolean isAsymmetric(BaseSettingItem item) {
        return !getEnumValue(Shape.class, "shape_type").isSymmetric();
    }

    /**
     * Corners and angle each follow their own flag on the selected Shape, so a type may show one,
     * both or neither.
     */
    private boolean isCornersEnabled(BaseSettingItem item) {
        return getEnumValue(Shape.class, "shape_type").hasRoundedCorners();
    }

    private boolean isAngleEnabled(BaseSettingItem item) {
        return getEnumValue(Shape.class, "shape_type").hasAngle();
    }

    /**
     * The path formula and path scale rules check the same condition, so both items appear
     * together, and only for Shape.PATH.
     */
    private boolean isPathEnabled(BaseSettingItem item) {
        return getEnumValue(Shape.class, "shape_type") == Shape.PATH;
    }

    private boolean isPathScaleEnabled(BaseSettingItem item) {
        return getEnumValue(Shape.class, "shape_type") == Shape.PATH;
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        return "shape_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();

        items.add(new EnumListItem(this, "shape_type")
                .setTitleResId(R.string.editor_settings_shape_type)
                .setIcon(CommunityMaterial.Icon.cmd_shape_plus)
                .setEnumClass(Shape.class));

        // Width and height share a range of 1..10000 with a default of 20. Height is the only one
        // with a visibility rule.
        items.add(new NumberItem(this, "shape_width")
                .setTitleResId(R.string.editor_settings_shape_width)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(20));
        items.add(new NumberItem(this, "shape_height")
                .setTitleResId(R.string.editor_settings_shape_height)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setMinValue(1)
                .setMaxValue(10000)
                .setDefaultValue(20)
                .setVisibilityRule(this::isAsymmetric));
        // The corners and angle sliders both span 0 to 360 inclusive.
        items.add(new SliderSettingItem(this, "shape_corners")
                .setTitleResId(R.string.editor_settings_shape_corners)
                .setIcon(CommunityMaterial.Icon.cmd_rounded_corner)
                .setMin(0)
                .setMax(360)
                .setVisibilityRule(this::isCornersEnabled));
        items.add(new SliderSettingItem(this, "shape_angle")
                .setTitleResId(R.string.editor_settings_shape_angle)
                .setIcon(CommunityMaterial.Icon.cmd_vector_triangle)
                .setMin(0)
                .setMax(360)
                .setVisibilityRule(this::isAngleEnabled));
        // The path item takes its title from the option string for the path shape and a formula
        // tip through setIconResId.
        items.add(new BundleSettingItem(this, "shape_path")
                .setTitleResId(R.string.option_shape_path)
                .setIconResId(R.string.editor_settings_shape_path_formula_tip)
                .setIcon(CommunityMaterial.Icon.cmd_vector_curve)
                .setVisibilityRule(this::isPathEnabled));
        items.add(new EnumListItem(this, "shape_path_scale")
                .setTitleResId(R.string.editor_settings_scale_mode)
                .setIcon(CommunityMaterial.Icon.cmd_relative_scale)
                .setEnumClass(PathScaleMode.class)
                .setVisibilityRule(this::isPathScaleEnabled));

        // Appends rotation mode, offset and radius under the "shape_rotate_" keys, with flip
        // options turned off, after all shape items.
        addRotateItems(items, "shape_rotate_mode", "shape_rotate_offset", "shape_rotate_radius");

        return items;
    }

}
