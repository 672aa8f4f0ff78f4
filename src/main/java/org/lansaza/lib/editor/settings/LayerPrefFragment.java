/*
 * Builds the layer settings page and picks its rows by the kind of module that is open. Every
 * module gets the visibility, scale, location, time zone and tiling rows. A stack adds stacking
 * and margin, a layer with a rotation view adds rotate rows with flip, and a module whose view is
 * a ContentView adds the effect rows. An overlap adds opacity and filter rows. Rows that depend on
 * another row read config_fx or config_filter in their visibility rules each time a rule runs, and
 * root-only limits are checked through isOnRoot and AppContext's environment type.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.ColorItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.ListSettingItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.SliderSettingItem;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.LayerFx;
import org.lansaza.lib.options.LayerStacking;
import org.lansaza.lib.options.LayerTileMode;
import org.lansaza.lib.options.Location;
import org.lansaza.lib.options.VisibleMode;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.OverlapLayerModule;
import org.lansaza.lib.render.StackLayerModule;
import org.lansaza.lib.render.view.ContentView;

/**
 * The "layer" section of a layer module (a komponent, a stack, an overlap or the root): its
 * visibility, stacking, rotation, scale, location, time zone, effect, opacity and filter, and the
 * root's tiling, as the layer section lists them.
 */
public class LayerPrefFragment extends StaticRListPrefFragment {

    /**
     * A layer with a parent always shows its visibility; the root only where its preset style
     * allows it.
     */
    private boolean isVisibleModeShown(BaseSettingItem item) {
        return getModule().getParent() != null || getModule().getPresetStyle().hasRootVisibility();
    }

    private LayerFx getFx() {
        // This is read at each call, so the effect rows' rules see the effect stored now.
        // getFilter below works the same way for config_filter.
        return getEnumValue(LayerFx.class, "config_fx");
    }

    private BitmapColorFilter getFilter() {
        return getEnumValue(BitmapColorFilter.class, "config_filter");
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        // All of this page's keys begin with this prefix, from config_visible to config_tiling.
        return "config_";
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        items.add(new EnumListItem(this, "config_visible")
                .setTitleResId(R.string.editor_settings_layer_visible)
                .setIcon(CommunityMaterial.Icon.cmd_eye)
                .setEnumClass(VisibleMode.class)
                .setVisibilityRule(this::isVisibleModeShown));
        // The instanceof checks decide once per build which rows exist at all. Visibility rules
        // then act only on rows that were built.
        if (getModule() instanceof StackLayerModule) {
            items.add(new EnumListItem(this, "config_stacking")
                    .setTitleResId(R.string.editor_settings_layer_stacking)
                    .setIcon(CommunityMaterial.Icon.cmd_view_sequential)
                    .setEnumClass(LayerStacking.class));
            // Margin has a default of 10 but no minimum or maximum is set here.
            items.add(new NumberItem(this, "config_margin")
                    .setTitleResId(R.string.editor_settings_layer_margin)
                    .setIcon(CommunityMaterial.Icon.cmd_format_line_spacing)
                    .setDefaultValue(10));
        }
        // The rotation rows need both a LayerModule and a rotation view. The final true is passed
        // to the helper together with the three rotate keys.
        if (getModule() instanceof LayerModule && ((LayerModule) getModule()).hasRotationView()) {
            addRotateItemsWithFlip(items, "config_rotate_mode", "config_rotate_offset", "config_rotate_radius", true);
        }
        // Scale is a plain number from 5 to 10000, 100 being the layer's own size.
        items.add(new NumberItem(this, "config_scale_value")
                .setTitleResId(R.string.editor_settings_scale_value)
                .setIcon(CommunityMaterial.Icon.cmd_magnify_plus_outline)
                .setMinValue(5)
                .setMaxValue(10000)
                .setDefaultValue(100));
        // The location and time zone rows are added for every module. The time zone row is a plain
        // list item and is given no enum class.
        items.add(new EnumListItem(this, "config_location")
                .setTitleResId(R.string.editor_settings_layer_location)
                .setIcon(CommunityMaterial.Icon.cmd_map_marker)
                .setEnumClass(Location.class));
        items.add(new ListSettingItem(this, "config_tz")
                .setTitleResId(R.string.editor_settings_layer_timezone)
                .setIcon(CommunityMaterial.Icon.cmd_earth));
        // The null check guards the getView call. The effect rows exist only when the view is a
        // ContentView.
        if (getModule() != null && getModule().getView() instanceof ContentView) {
            // Drop shadow is offered on a layer of the root only where the app has a bitmap of its own.
            items.add(new EnumListItem(this, "config_fx")
                    .setTitleResId(R.string.editor_settings_layer_fx)
                    .setIcon(CommunityMaterial.Icon.cmd_auto_fix)
                    .setEnumClass(LayerFx.class)
                    .setSelected(LayerFx.DROP_SHADOW, !isOnRoot() || AppContext.getEnvType().hasUniqueBitmap()));
            // The foreground and background colour rows follow two separate flags of the chosen
            // effect, so an effect may show one of them, both, or neither.
            items.add(new ColorItem(this, "config_fx_fcolor")
                    .setTitleResId(R.string.editor_settings_layer_fx_fcolor)
                    .setIcon(CommunityMaterial.Icon.cmd_format_color_text)
                    .setVisibilityRule(v -> getFx().hasFgColor()));
            items.add(new ColorItem(this, "config_fx_bcolor")
                    .setTitleResId(R.string.editor_settings_layer_fx_bcolor)
                    .setIcon(CommunityMaterial.Icon.cmd_format_color_fill)
                    .setVisibilityRule(v -> getFx().hasBgColor()));
            // The blur radius runs from 0 to 100 with default 10. The direction and distance rows
            // below both use hasDistance, so they always show or hide together.
            items.add(new NumberItem(this, "config_fx_radius")
                    .setTitleResId(R.string.editor_settings_fx_shadow_blur)
                    .setIcon(CommunityMaterial.Icon.cmd_blur)
                    .setMinValue(0)
                    .setMaxValue(100)
                    .setDefaultValue(10)
                    .setVisibilityRule(v -> getFx().hasRadius()));
            // Direction is a slider from 0 to 360 and has no default set here.
            items.add(new SliderSettingItem(this, "config_fx_angle")
                    .setTitleResId(R.string.editor_settings_fx_shadow_direction)
                    .setIcon(CommunityMaterial.Icon.cmd_rotate_left)
                    .setMin(0)
                    .setMax(360)
                    .setVisibilityRule(v -> getFx().hasDistance()));
            // Distance runs from 0 to 100 with default 10, the same range and default as the blur
            // radius.
            items.add(new NumberItem(this, "config_fx_dist")
                    .setTitleResId(R.string.editor_settings_fx_shadow_distance)
                    .setIcon(CommunityMaterial.Icon.cmd_altimeter)
                    .setMinValue(0)
                    .setMaxValue(100)
                    .setDefaultValue(10)
                    .setVisibilityRule(v -> getFx().hasDistance()));
        }
        // Opacity and the bitmap filter rows are built only for overlap modules.
        if (getModule() instanceof OverlapLayerModule) {
            items.add(new SliderSettingItem(this, "config_alpha")
                    .setTitleResId(R.string.editor_settings_bmp_alpha)
                    .setIcon(CommunityMaterial.Icon.cmd_opacity)
                    .setMin(0)
                    .setMax(100));
            items.add(new EnumListItem(this, "config_filter")
                    .setTitleResId(R.string.editor_settings_bmp_filter)
                    .setIcon(CommunityMaterial.Icon.cmd_filter)
                    .setEnumClass(BitmapColorFilter.class));
            // Filter amount and filter colour follow the chosen filter's hasAmount and hasColor
            // flags, which are read through getFilter at each check.
            items.add(new SliderSettingItem(this, "config_filter_amount")
                    .setTitleResId(R.string.editor_settings_bmp_filter_amount)
                    .setIcon(CommunityMaterial.Icon.cmd_tune)
                    .setMin(0)
                    .setMax(100)
                    .setVisibilityRule(v -> getFilter().hasAmount()));
            items.add(new ColorItem(this, "config_filter_color")
                    .setTitleResId(R.string.editor_settings_bmp_filter_color)
                    .setIcon(CommunityMaterial.Icon.cmd_invert_colors)
                    .setVisibilityRule(v -> getFilter().hasColor()));
        }
        // Tiling is offered on a layer of the root, where the app tiles its screens.
        items.add(new EnumListItem(this, "config_tiling")
                .setTitleResId(R.string.editor_settings_layer_tiling)
                .setIcon(CommunityMaterial.Icon.cmd_grid)
                .setEnumClass(LayerTileMode.class)
                .setVisibilityRule(v -> isOnRoot() && AppContext.getEnvType().hasTiling()));
        // The tiling row is created for every module type, unlike several rows above. Its rule
        // hides it unless the module is on the root and the environment type reports tiling.
        return items;
    }
}
