/*
 * Describes a row that picks what a touch triggers: an activity, a shortcut or an app, chosen by
 * the mode field. The mode and the TouchEvent set through the chained setters go to the
 * IntentPreference on every bind, and the mode also picks a default icon and title, used only
 * where the item has none of its own.
 */
package org.lansaza.lib.editor.settings.items;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.IntentPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.utils.IdGenerator;

public class TouchActionItem extends BaseSettingItem<TouchActionItem, IntentPreference> {
    private static final int typeId = IdGenerator.nextId();

    // 1 = activity, 2 = shortcut, anything else = app
    private int mode = 0;
    /**
     * Null until setTouchEvent is called, and passed on to the preference as is.
     */
    private TouchEvent touchEvent;

    /**
     * Instantiates a new TouchActionItem.
     *
     * @param parent the fragment
     * @param actionId the action id
     */
    public TouchActionItem(@NonNull BaseRListPrefFragment parent, @NonNull String actionId) {
        super(parent, actionId);
    }

    @NonNull
    @Override
    public IntentPreference createPreferenceView() {
        return createPreference().createIntentPreference(getKey());
    }

    /**
     * Gets the TouchEvent
     *
     * @return the TouchEvent
     */
    public TouchEvent getTouchEvent() {
        return touchEvent;
    }

    /**
     * Sets the mode for the action
     *
     * @param mode the mode
     */
    public TouchActionItem setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Sets the TouchEvent with actions
     *
     * @param touchEvent the TouchEvent
     */
    public TouchActionItem setTouchEvent(TouchEvent touchEvent) {
        this.touchEvent = touchEvent;
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        BasePreference pref = ((IntentPreference) holder.getPreference())
                .setPickerType(mode)
                .setTouchEvent(touchEvent);

        // The context comes from the bound view, so the strings resolve with that view's
        // resources.
        Context ctx = holder.itemView.getContext();
        if (mode == 1) {
            // Each branch fills in only what is missing, so an icon or title set on the item takes
            // precedence over these defaults.
            if (!hasIcon()) {
                pref.setIcon(CommunityMaterial.Icon.cmd_launch);
            }
            if (!hasTitle()) {
                pref.setTitle2(ctx.getString(R.string.editor_settings_touch_activity));
            }
        } else if (mode == 2) {
            if (!hasIcon()) {
                pref.setIcon(CommunityMaterial.Icon.cmd_link);
            }
            if (!hasTitle()) {
                pref.setTitle2(ctx.getString(R.string.editor_settings_touch_shortcut));
            }
        } else {
            if (!hasIcon()) {
                pref.setIcon(CommunityMaterial.Icon.cmd_apps);
            }
            if (!hasTitle()) {
                pref.setTitle2(ctx.getString(R.string.editor_settings_touch_app));
            }
        }
    }

    @Override
    public int getType() {
        return typeId;
    }
}
