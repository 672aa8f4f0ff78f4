/*
 * Edits one touch event of a module, chosen by the index in the page's arguments. getStringPref,
 * getFloatPref and getEnumPref read keys from that event's JSON object, not from ordinary module
 * preferences. setPrefValue copies the module's event array, writes the key into the entry at the
 * index, and stores the whole array under PREF_EVENTS. A change to that key makes onPrefChanged
 * rebuild the rows, which also recomputes the intent row's mode from the action. findSettingsItem
 * adds the index to each editor the rows open.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.events.TouchActionConverter;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.preference.IntentPreference;
import org.lansaza.lib.editor.preference.TouchEventPreference;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.BundleSettingItem;
import org.lansaza.lib.editor.settings.items.EnumListItem;
import org.lansaza.lib.editor.settings.items.GlobalTypeItem;
import org.lansaza.lib.editor.settings.items.MapItem;
import org.lansaza.lib.editor.settings.items.NumberItem;
import org.lansaza.lib.editor.settings.items.TextSettingItem;
import org.lansaza.lib.editor.settings.items.TouchActionItem;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.options.VolumeAction;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.utils.JsonUtils;

/**
 * The page of one touch event of a module, the event of the page's index in the module's
 * "internal_events": its type, its action and the fields that the action uses. The rows read the
 * event's object, and a change writes the module's whole event list back, so the module's change
 * notifications, preview and save follow.
 */
public class TouchPrefFragment extends StaticRListPrefFragment {

    /** The index of the page's event in the module's events. */
    private int getEventIndex() {
        // Without arguments the index is 0, the first event. A bundle without the key also gives
        // 0, because Bundle.getInt returns 0 for a missing key.
        return getArguments() != null ? getArguments().getInt(TouchEventPreference.EVENT_INDEX_ARG) : 0;
    }

    /** The page's event object, or an empty one when the module has no event at the index. */
    @NonNull
    private JsonObject getEventObject() {
        // When there is no event at the index, every read sees no keys and falls back to its
        // default: "" from getStringPref and 0 from getFloatPref.
        JsonObject event = getModule().getTouchEventObject(getEventIndex());
        return event != null ? event : new JsonObject();
    }

    private TouchAction getAction() {
        return getEnumValue(TouchAction.class, TouchActionConverter.KEY_ACTION);
    }

    /** The type of the global that the event switches, or null when there is no such global. */
    @Nullable
    private GlobalType getSwitchType() {
        // Either missing step gives null: there is no globals context, or no global has the name
        // stored under the switch key.
        GlobalsContext globals = getKContext().getGlobals();
        GlobalVar global = globals != null ? globals.getGlobalVar(getStringPref(TouchActionConverter.KEY_SWITCH)) : null;
        return global != null ? global.getType() : null;
    }

    @Nullable
    @Override
    protected String getKeyPrefix() {
        // There is no prefix because the keys are TouchActionConverter's event keys, not module
        // preference names.
        return null;
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        // The action is read once here to choose the intent row's mode. LAUNCH_ACTIVITY gives the
        // expandable activity type, LAUNCH_SHORTCUT gives the shortcut type, and every other
        // action gives the plain activity type. That mode stays fixed until the rows are rebuilt,
        // while the visibility rules read the action again each time they run.
        TouchAction action = getAction();
        items.add(new EnumListItem(this, TouchActionConverter.KEY_TYPE)
                .setTitleResId(R.string.editor_settings_touch_type)
                .setIcon(CommunityMaterial.Icon.cmd_gesture_tap)
                .setEnumClass(TouchType.class));
        items.add(new EnumListItem(this, TouchActionConverter.KEY_ACTION)
                .setTitleResId(R.string.editor_settings_touch_action)
                .setIcon(CommunityMaterial.Icon.cmd_mouse)
                .setEnumClass(TouchAction.class));

        // An app, an activity or a shortcut, each with its own picker
        items.add(new TouchActionItem(this, TouchActionConverter.KEY_INTENT)
                .setMode(action == TouchAction.LAUNCH_ACTIVITY ? IntentPreference.TYPE_ACTIVITY_EXPANDABLE
                        : action == TouchAction.LAUNCH_SHORTCUT ? IntentPreference.TYPE_SHORTCUT
                        : IntentPreference.TYPE_ACTIVITY)
                .setTouchEvent(new TouchEvent(getModule(), getEventObject(), getEventIndex()))
                .setVisibilityRule(v -> getAction().isIntent()));

        items.add(new EnumListItem(this, TouchActionConverter.KEY_KUSTOM_ACTION)
                .setTitleResId(R.string.editor_settings_touch_app_action)
                .setIcon(CommunityMaterial.Icon.cmd_flash)
                .setEnumClass(KustomAction.class)
                .setVisibilityRule(v -> getAction() == TouchAction.KUSTOM_ACTION));
        // The notification row needs two things: the action must be KUSTOM_ACTION, and the chosen
        // KustomAction must report isNotification.
        items.add(new BundleSettingItem(this, TouchActionConverter.KEY_NOTIFICATION)
                .setTitleResId(R.string.editor_settings_touch_notification)
                .setIcon(CommunityMaterial.Icon.cmd_bell)
                .setVisibilityRule(v -> getAction() == TouchAction.KUSTOM_ACTION
                        && getEnumValue(KustomAction.class, TouchActionConverter.KEY_KUSTOM_ACTION).isNotification()));

        // A switch is turned, a list steps (or takes the item given), any other global takes the value
        GlobalTypeItem global = new GlobalTypeItem(this, TouchActionConverter.KEY_SWITCH);
        // Every GlobalType is allowed, so any global can be picked. Which follow-up row shows then
        // depends on that global's type through getSwitchType.
        for (GlobalType type : GlobalType.values()) {
            global.addGlobalType(type);
        }
        items.add(global
                .setTitleResId(R.string.editor_settings_touch_switch)
                .setIcon(CommunityMaterial.Icon.cmd_earth)
                .setVisibilityRule(v -> getAction() == TouchAction.SWITCH_GLOBAL));
        // A LIST global shows the list row, and any type other than SWITCH or LIST shows the text
        // row. A SWITCH global, or a name with no global behind it, shows neither row.
        items.add(new BundleSettingItem(this, TouchActionConverter.KEY_SWITCH_LIST)
                .setTitleResId(R.string.editor_settings_touch_switch_list)
                .setIcon(CommunityMaterial.Icon.cmd_format_list_bulleted)
                .setVisibilityRule(v -> getAction() == TouchAction.SWITCH_GLOBAL && getSwitchType() == GlobalType.LIST));
        items.add(new BundleSettingItem(this, TouchActionConverter.KEY_SWITCH_TEXT)
                .setTitleResId(R.string.editor_settings_touch_switch_text)
                .setIcon(CommunityMaterial.Icon.cmd_format_text)
                .setVisibilityRule(v -> getAction() == TouchAction.SWITCH_GLOBAL && getSwitchType() != null
                        && getSwitchType() != GlobalType.SWITCH && getSwitchType() != GlobalType.LIST));

        items.add(new EnumListItem(this, TouchActionConverter.KEY_MUSIC_ACTION)
                .setTitleResId(R.string.editor_settings_touch_music)
                .setIcon(CommunityMaterial.Icon.cmd_music)
                .setEnumClass(MusicAction.class)
                .setVisibilityRule(v -> getAction() == TouchAction.MUSIC));
        items.add(new BundleSettingItem(this, TouchActionConverter.KEY_URL)
                .setTitleResId(R.string.editor_settings_touch_url)
                .setIcon(CommunityMaterial.Icon.cmd_link)
                .setVisibilityRule(v -> getAction() == TouchAction.OPEN_LINK));
        // The flow names come from the globals context only when that context is also a
        // FlowsContext; otherwise the map is empty. The map is taken once per build.
        items.add(new MapItem(this, TouchActionConverter.KEY_FLOW_ID)
                .setMap(getKContext().getGlobals() instanceof FlowsContext
                        ? ((FlowsContext) getKContext().getGlobals()).getFlowNames() : Collections.<String, String>emptyMap())
                .setTitleResId(R.string.editor_settings_touch_flow)
                .setIcon(CommunityMaterial.Icon.cmd_sitemap)
                .setVisibilityRule(v -> getAction() == TouchAction.TRIGGER_FLOW));

        // The stream, action and silent rows show for every CHANGE_VOLUME event.
        items.add(new EnumListItem(this, TouchActionConverter.KEY_VOLUME_STREAM)
                .setTitleResId(R.string.editor_settings_touch_volume_stream)
                .setIcon(CommunityMaterial.Icon.cmd_volume_high)
                .setEnumClass(VolumeStream.class)
                .setVisibilityRule(v -> getAction() == TouchAction.CHANGE_VOLUME));
        items.add(new EnumListItem(this, TouchActionConverter.KEY_VOLUME_ACTION)
                .setTitleResId(R.string.editor_settings_touch_volume_action)
                .setIcon(CommunityMaterial.Icon.cmd_volume_medium)
                .setEnumClass(VolumeAction.class)
                .setVisibilityRule(v -> getAction() == TouchAction.CHANGE_VOLUME));
        // The level runs from 0 to 100 with default 50. It needs CHANGE_VOLUME and also a volume
        // action of SET.
        items.add(new NumberItem(this, TouchActionConverter.KEY_VOLUME_LEVEL)
                .setTitleResId(R.string.editor_settings_touch_volume_level)
                .setIcon(CommunityMaterial.Icon.cmd_volume_high)
                .setMinValue(0)
                .setMaxValue(100)
                .setDefaultValue(50)
                .setVisibilityRule(v -> getAction() == TouchAction.CHANGE_VOLUME
                        && getEnumValue(VolumeAction.class, TouchActionConverter.KEY_VOLUME_ACTION) == VolumeAction.SET));
        items.add(new TextSettingItem(this, TouchActionConverter.KEY_VOLUME_SILENT)
                .setTitleResId(R.string.editor_settings_touch_volume_silent)
                .setIcon(CommunityMaterial.Icon.cmd_volume_off)
                .setVisibilityRule(v -> getAction() == TouchAction.CHANGE_VOLUME));
        return items;
    }

    /** The event changed: the rows are made again from it (the action's row and picker follow). */
    @Override
    protected void onPrefChanged(@NonNull String key) {
        // Only a change to the events key rebuilds the rows, because every value on this page
        // lives inside the events. Any other key leaves the rows as they are.
        if (RenderModule.PREF_EVENTS.equals(key)) {
            reloadItems();
        }
    }

    /** A row's value is the value of the event's key. */
    @Override
    public String getStringPref(String key) {
        // A missing key, or a missing event, reads as an empty string.
        return JsonUtils.getStringOrDefault(getEventObject(), key, "");
    }

    @Override
    public float getFloatPref(String key) {
        // The double from JsonUtils is narrowed to float, and 0 is passed as the fallback for a
        // missing key.
        return (float) JsonUtils.getDouble(getEventObject(), key, 0);
    }

    @Override
    public <T extends Enum<T>> T getEnumPref(Class<T> en, String key) {
        return JsonUtils.getEnum(en, getEventObject(), key);
    }

    /** Sets the key of the event and writes the module's events back. */
    @Override
    public boolean setPrefValue(String key, Object value) {
        JsonArray stored = getModule().getJsonArray(RenderModule.PREF_EVENTS);
        // This returns false when there is no stored array or the index is past its end. For
        // example, with 2 events, any index of 2 or more is rejected.
        if (stored == null || stored.size() <= getEventIndex()) {
            return false;
        }
        // The write goes to a deep copy, so the stored array stays untouched until the whole copy
        // is saved under PREF_EVENTS through the base setPrefValue.
        JsonArray events = stored.deepCopy();
        // getAsJsonObject expects the entry at the index to be a JSON object.
        JsonUtils.putValue(events.get(getEventIndex()).getAsJsonObject(), key, value);
        return super.setPrefValue(RenderModule.PREF_EVENTS, events);
    }

    /** The editors that the rows open (formula, app picker) edit the page's event. */
    @Override
    public EditorBuilder findSettingsItem(Class<? extends ModuleEditorFragment> cls) {
        // EVENT_INDEX_ARG is added to every editor the base lookup builds. A page opened from here
        // then reads the same index through getEventIndex.
        return super.findSettingsItem(cls).putInt(TouchEventPreference.EVENT_INDEX_ARG, getEventIndex());
    }
}
