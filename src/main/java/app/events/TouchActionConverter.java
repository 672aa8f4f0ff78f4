/*
 * Converts a preset's flat touch_single settings into a JSON array of action objects for single
 * taps. The touch_single value picks a TouchAction for a primary entry, and any value containing
 * SWITCH also adds a SWITCH_GLOBAL entry after it. The KEY constants name the fields written into
 * each action object.
 */
package app.events;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.utils.JsonUtils;

public class TouchActionConverter {

    public final static String EVENT_LIST_PREF_FRAGMENT = "EventListPrefFragment";

    public final static String KEY_TYPE = "type";
    public final static String KEY_ACTION = "action";
    public final static String KEY_TARGET = "target";
    public final static String KEY_COMPLICATION_ID = "complication_id";
    public final static String KEY_KUSTOM_ACTION = "kustom_action";
    public final static String KEY_VOLUME_STREAM = "volume_stream";
    public final static String KEY_VOLUME_ACTION = "volume_action";
    public final static String KEY_VOLUME_SILENT = "volume_silent";
    public final static String KEY_VOLUME_LEVEL = "volume_level";
    public final static String KEY_SWITCH = "switch";
    public final static String KEY_SWITCH_TEXT = "switch_text";
    public final static String KEY_SWITCH_LIST = "switch_list";
    public final static String KEY_INTENT = "intent";
    public final static String KEY_MUSIC_ACTION = "music_action";
    public final static String KEY_URL = "url";
    public final static String KEY_FLOW_ID = "flow_id";
    public final static String KEY_NOTIFICATION = "notification";
    public final static String KEY_SCROLL_DIR = "scroll_dir";

    /**
     * Returns an empty array when touch_single is absent or empty. Otherwise the array holds zero,
     * one or two objects in a fixed order: the mapped tap action first, then the switch action.
     * For example, NONE yields neither.
     */
    public static JsonArray buildTouchActions(JsonObject preset) {
        JsonArray actions = new JsonArray();

        // Single tap
        String singleTap = JsonUtils.getString(preset, "touch_single");
        // NONE and SWITCH_GLOBAL produce no primary entry; SWITCH_GLOBAL is handled only by the
        // switch block below.
        if (!TextUtils.isEmpty(singleTap) && !"NONE".equals(singleTap) && !"SWITCH_GLOBAL".equals(singleTap)) {
            JsonObject action = new JsonObject();
            TouchAction singleTapGesture;
            // Each *_AND_SWITCH value maps to the same action as its plain form, and its switch
            // part is added separately. Any unlisted string, such as FOO, falls to
            // TouchAction.NONE yet still adds an entry.
            switch (singleTap) {
                case "APP_AND_SWITCH":
                case "LAUNCH_APP":
                    singleTapGesture = TouchAction.LAUNCH_APP;
                    break;
                case "SHORTCUT_AND_SWITCH":
                case "LAUNCH_SHORTCUT":
                    singleTapGesture = TouchAction.LAUNCH_SHORTCUT;
                    break;
                case "KUSTOM_ACTION":
                case "KUSTOM_ACTION_AND_SWITCH":
                    singleTapGesture = TouchAction.KUSTOM_ACTION;
                    break;
                case "OPEN_LINK":
                    singleTapGesture = TouchAction.OPEN_LINK;
                    break;
                case "MUSIC":
                case "MUSIC_AND_SWITCH":
                    singleTapGesture = TouchAction.MUSIC;
                    break;
                case "DISABLED":
                    singleTapGesture = TouchAction.DISABLED;
                    break;
                default:
                    singleTapGesture = TouchAction.NONE;
            }
            // The intent, url, music and kustom fields are copied whatever action was chosen, so a
            // LAUNCH_APP entry also carries touch_single_url.
            JsonUtils.putEnum(KEY_ACTION, singleTapGesture, action);
            action.addProperty(KEY_INTENT, JsonUtils.getString(preset, "touch_single_action"));
            action.addProperty(KEY_URL, JsonUtils.getString(preset, "touch_single_url"));
            JsonUtils.putEnum(KEY_MUSIC_ACTION, JsonUtils.getEnum(MusicAction.class, preset, "touch_single_music"), action);
            JsonUtils.putEnum(KEY_KUSTOM_ACTION, JsonUtils.getEnum(KustomAction.class, preset, "touch_single_kustom"), action);
            actions.add(action);
        }
        // This is a substring test, so SWITCH_GLOBAL and every *_AND_SWITCH value add this entry;
        // MUSIC_AND_SWITCH, for example, yields a MUSIC entry followed by a SWITCH_GLOBAL one.
        if (!TextUtils.isEmpty(singleTap) && singleTap.contains("SWITCH")) {
            String switchValue = JsonUtils.getString(preset, "touch_single_switch");
            JsonObject action = new JsonObject();
            JsonUtils.putEnum(KEY_ACTION, TouchAction.SWITCH_GLOBAL, action);
            action.addProperty(KEY_SWITCH, switchValue);
            String switchText = JsonUtils.getString(preset, "touch_single_switch_text");
            // Switch text and url are written only when non-empty, unlike the switch value and
            // switch list, which are always put; the url reuses touch_single_url.
            if (!TextUtils.isEmpty(switchText)) {
                action.addProperty(KEY_SWITCH_TEXT, switchText);
            }
            String switchUrl = JsonUtils.getString(preset, "touch_single_url");
            if (!TextUtils.isEmpty(switchUrl)) {
                action.addProperty(KEY_URL, switchUrl);
            }
            action.addProperty(KEY_SWITCH_LIST, JsonUtils.getString(preset, "touch_single_switch_list"));
            actions.add(action);
        }

        return actions;
    }

}
