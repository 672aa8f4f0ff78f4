/*
 * Turns one entry of a module's animation list into a settings page by overriding the fragment's
 * preference reads and writes so they go to that entry's JSON object. Every read fetches the
 * object again by index, so rows and visibility rules see the latest stored values. createItems
 * lists the rows with their ranges and defaults, and each visibility rule reads the type, and
 * where needed the action, from the same object. In the speed rule && binds tighter than ||, so a
 * scroll or axis type shows speed whatever the action, and any other type needs to be enabled with
 * a scroll action.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import app.events.AnimationPrefKeys;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.animations.AnimatorActionsFragment;
import org.lansaza.lib.editor.preference.AnimationPreference;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.BundleSettingItem;
import org.lansaza.lib.editor.settings.items.DialogItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.GlobalTypeItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.options.AnimationAction;
import org.lansaza.lib.options.AnimationAnchor;
import org.lansaza.lib.options.AnimationAxis;
import org.lansaza.lib.options.AnimationCenter;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.AnimationRule;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.VisualizerBars;
import org.lansaza.lib.utils.JsonUtils;

/**
 * The page of one animation of a module (the animation editor's page): a row for each value that
 * {@link org.lansaza.lib.render.AnimationModule} reads for the animation's type and action. The
 * rows read and write that animation's object in the module's "internal_animations", and the
 * pages that they open get its index.
 */
public class AnimationPrefFragment extends StaticRListPrefFragment {

    /** The index of the animation in the module's animations. */
    protected int getAnimationIndex() {
        // The arguments must be set; Bundle.getInt reads 0 when the index key is absent.
        return getArguments().getInt(AnimationPreference.ANIMATION_INDEX_ARG);
    }

    /** The animation's object, or an empty one when the module has no animation at the index. */
    @NonNull
    private JsonObject getAnimation() {
        JsonObject animation = getModule().getAnimationObject(getAnimationIndex());
        // The empty object makes every read fall back to its default; writes never touch it, since
        // setPrefValue goes through the module.
        return animation != null ? animation : new JsonObject();
    }

    private AnimationType getType() {
        // Read on every call, so a type change shows up the next time a rule is checked.
        return getEnumPref(AnimationType.class, AnimationPrefKeys.TYPE);
    }

    private AnimationAction getAction() {
        return getEnumPref(AnimationAction.class, AnimationPrefKeys.ACTION);
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        // No prefix: keys are looked up in the animation object exactly as the items were built
        // with them.
        return null;
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        // Type has no rule, so it always shows; every other row's rule depends on it.
        items.add(new EnumListItem(this, AnimationPrefKeys.TYPE)
                .setTitleResId(R.string.editor_settings_animation_type)
                .setIcon(CommunityMaterial.Icon.cmd_movie)
                .setEnumClass(AnimationType.class));
        // The action matters only for an enabled type, so the rows that read the action also check
        // isEnabled first.
        items.add(new EnumListItem(this, AnimationPrefKeys.ACTION)
                .setTitleResId(R.string.editor_settings_animation_action)
                .setIcon(CommunityMaterial.Icon.cmd_run)
                .setEnumClass(AnimationAction.class)
                .setVisibilityRule(v -> getType().isEnabled()));
        // Rule and center share the scroll test, so they always appear or hide together.
        items.add(new EnumListItem(this, AnimationPrefKeys.RULE)
                .setTitleResId(R.string.editor_settings_animation_rule)
                .setIcon(CommunityMaterial.Icon.cmd_ruler)
                .setEnumClass(AnimationRule.class)
                .setVisibilityRule(v -> getType().isScroll()));
        items.add(new EnumListItem(this, AnimationPrefKeys.CENTER)
                .setTitleResId(R.string.editor_settings_animation_center)
                .setIcon(CommunityMaterial.Icon.cmd_format_horizontal_align_center)
                .setEnumClass(AnimationCenter.class)
                .setVisibilityRule(v -> getType().isScroll()));
        // Axis shows for types with an axis, which the speed row's rule also accepts.
        items.add(new EnumListItem(this, AnimationPrefKeys.AXIS)
                .setTitleResId(R.string.editor_settings_animation_axis)
                .setIcon(CommunityMaterial.Icon.cmd_screen_rotation)
                .setEnumClass(AnimationAxis.class)
                .setVisibilityRule(v -> getType().hasAxis()));
        // Only switch globals are offered as the trigger.
        items.add(new GlobalTypeItem(this, AnimationPrefKeys.TRIGGER)
                .addGlobalType(GlobalType.SWITCH)
                .setTitleResId(R.string.editor_settings_animation_trigger)
                .setIcon(CommunityMaterial.Icon.cmd_toggle_switch_off)
                .setVisibilityRule(v -> getType().hasTrigger()));
        // The formula row opens its own page, which gets this animation's index through
        // findSettingsItem.
        items.add(new BundleSettingItem(this, AnimationPrefKeys.FORMULA)
                .setTitleResId(R.string.action_formula)
                .setIcon(CommunityMaterial.Icon.cmd_calculator)
                .setVisibilityRule(v -> getType().hasFormula()));
        items.add(new EnumListItem(this, AnimationPrefKeys.VBARS)
                .setTitleResId(R.string.editor_settings_animation_bars)
                .setIcon(CommunityMaterial.Icon.cmd_chart_bar_stacked)
                .setEnumClass(VisualizerBars.class)
                .setVisibilityRule(v -> getType().hasVisualizerBars()));
        // Bar index from 0 to 100, shown with the bars row under the same test.
        items.add(new NumberItem(this, AnimationPrefKeys.VBAR_INDEX)
                .setTitleResId(R.string.editor_settings_animation_bar)
                .setIcon(CommunityMaterial.Icon.cmd_chart_bar)
                .setMinValue(0)
                .setMaxValue(100)
                .setVisibilityRule(v -> getType().hasVisualizerBars()));
        // Ease, duration and delay share isTimeBased, so they appear together.
        items.add(new EnumListItem(this, AnimationPrefKeys.EASE)
                .setTitleResId(R.string.editor_settings_animation_ease)
                .setIcon(CommunityMaterial.Icon.cmd_chart_line_variant)
                .setEnumClass(AnimationEase.class)
                .setVisibilityRule(v -> getType().isTimeBased()));
        // Filter and anchor each depend on one property of the action.
        items.add(new EnumListItem(this, AnimationPrefKeys.FILTER)
                .setTitleResId(R.string.action_filter)
                .setIcon(CommunityMaterial.Icon.cmd_filter)
                .setEnumClass(AnimationFilter.class)
                .setVisibilityRule(v -> getType().isEnabled() && getAction().hasFilter()));
        items.add(new EnumListItem(this, AnimationPrefKeys.ANCHOR)
                .setTitleResId(R.string.editor_settings_anchor)
                .setIcon(CommunityMaterial.Icon.cmd_magnet)
                .setEnumClass(AnimationAnchor.class)
                .setVisibilityRule(v -> getType().isEnabled() && getAction().hasGravity()));
        // Opens the animator page, which findSettingsItem points at this animation; only the
        // ADVANCED action shows it.
        items.add(new DialogItem(this, AnimationPrefKeys.ANIMATOR)
                .setDialogClass(AnimatorActionsFragment.class)
                .setTitleResId(R.string.editor_settings_animation_animator)
                .setIcon(CommunityMaterial.Icon.cmd_format_list_bulleted)
                .setVisibilityRule(v -> getType().isEnabled() && getAction() == AnimationAction.ADVANCED));
        // Speed is read by scroll and gyro animations, and by the others for a scroll action
        items.add(new NumberItem(this, AnimationPrefKeys.SPEED)
                .setTitleResId(R.string.editor_settings_animation_speed)
                .setIcon(CommunityMaterial.Icon.cmd_speedometer)
                .setMinValue(1)
                .setMaxValue(1000)
                .setDefaultValue(100)
                .setVisibilityRule(v -> getType().isScroll() || getType().hasAxis()
                        || getType().isEnabled() && getAction().isScroll()));
        // Amount from 0 to 100, default 100, the same fallback getFloatPref uses, so the row and
        // the read agree on an unset amount.
        items.add(new NumberItem(this, AnimationPrefKeys.AMOUNT)
                .setTitleResId(R.string.editor_settings_animation_amount)
                .setIcon(CommunityMaterial.Icon.cmd_percent)
                .setMinValue(0)
                .setMaxValue(100)
                .setDefaultValue(100)
                .setVisibilityRule(v -> getType().isEnabled() && getAction().hasAmount()));
        // Angle spans one full turn either way, -360 to 360.
        items.add(new NumberItem(this, AnimationPrefKeys.ANGLE)
                .setTitleResId(R.string.editor_settings_animation_angle)
                .setIcon(CommunityMaterial.Icon.cmd_rotate_right)
                .setMinValue(-360)
                .setMaxValue(360)
                .setVisibilityRule(v -> getType().isEnabled() && getAction().hasAngle()));
        items.add(new NumberItem(this, AnimationPrefKeys.LIMIT)
                .setTitleResId(R.string.editor_settings_animation_limit)
                .setIcon(CommunityMaterial.Icon.cmd_arrow_expand)
                .setMinValue(0)
                .setMaxValue(9999)
                .setVisibilityRule(v -> getType().isEnabled() && getAction().isScroll()));
        // Duration from 1, default 10, matching getFloatPref's fallback; delay below may be 0.
        items.add(new NumberItem(this, AnimationPrefKeys.DURATION)
                .setTitleResId(R.string.editor_settings_animation_duration)
                .setIcon(CommunityMaterial.Icon.cmd_timer)
                .setMinValue(1)
                .setMaxValue(9999)
                .setDefaultValue(10)
                .setVisibilityRule(v -> getType().isTimeBased()));
        items.add(new NumberItem(this, AnimationPrefKeys.DELAY)
                .setTitleResId(R.string.editor_settings_animation_delay)
                .setIcon(CommunityMaterial.Icon.cmd_timer_sand)
                .setMinValue(0)
                .setMaxValue(9999)
                .setVisibilityRule(v -> getType().isTimeBased()));
        return items;
    }

    /** A row's value is the animation's, or the value that the animation takes when it has none. */
    @Override
    public String getStringPref(String key) {
        return JsonUtils.getStringOrDefault(getAnimation(), key, "");
    }

    /** Speed and amount are 100 and duration is 10 when the animation has none, as it plays them. */
    @Override
    public float getFloatPref(String key) {
        // Every other key, such as delay, angle or limit, reads 0 when absent.
        float defaultValue = 0;
        if (AnimationPrefKeys.SPEED.equals(key) || AnimationPrefKeys.AMOUNT.equals(key)) {
            defaultValue = 100;
        } else if (AnimationPrefKeys.DURATION.equals(key)) {
            defaultValue = 10;
        }
        // Read as a double from the JSON and narrowed to float.
        return (float) JsonUtils.getDouble(getAnimation(), key, defaultValue);
    }

    @Override
    public <T extends Enum<T>> T getEnumPref(Class<T> en, String key) {
        return JsonUtils.getEnum(en, getAnimation(), key);
    }

    /** The animation's own toggles (a value given by a formula of the animation). */
    @Override
    public boolean isToggleEnabled2(String key, int flag) {
        JsonObject toggles = JsonUtils.getObject(getAnimation(), AnimationPrefKeys.INTERNAL_TOGGLES);
        // Bit test: every bit of flag must be set. A stored 6 with flag 2 gives 6&2 = 2, true;
        // with flag 1 it gives 0, false. No toggles object gives false, and a missing key reads 0.
        return toggles != null && (JsonUtils.getInt(toggles, key, 0) & flag) == flag;
    }

    /** Writes the value into the animation: the module stores its animations again and tells of it. */
    @Override
    public boolean setPrefValue(String key, Object value) {
        // Always reports success; the index picks which animation the module updates.
        getModule().setAnimationValue(getAnimationIndex(), key, value);
        return true;
    }

    /** The pages that the rows open (formula, steps) read and write the same animation. */
    @Override
    public EditorBuilder findSettingsItem(Class<? extends ModuleEditorFragment> cls) {
        // Adds the index to the builder from the parent class so the opened page finds this same
        // animation.
        return super.findSettingsItem(cls).putInt(AnimationPreference.ANIMATION_INDEX_ARG, getAnimationIndex());
    }
}
