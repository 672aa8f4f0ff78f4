/*
 * Shows one TouchEvent as a row, with mode used as the event's index. The row is built with a
 * mouse icon, and both creation and each bind push the index, the event and a short label taken
 * from the event type.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.TouchEventPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.TouchEvent;

public class TouchEventItem extends BaseSettingItem<TouchEventItem, TouchEventPreference> {
    private final TouchEvent touchEvent;
    private final int mode;

    /**
     * Instantiates a new TouchEventItem.
     *
     * @param parent the fragment
     * @param touchEvent the {@link TouchEvent}
     * @param mode the mode
     */
    public TouchEventItem(@NonNull BaseRListPrefFragment parent,
                          @NonNull TouchEvent touchEvent,
                          int mode) {
        // The key is the index as text, so it is unique only among items built with different
        // modes.
        super(parent, String.valueOf(mode));

        this.touchEvent = touchEvent;
        this.mode = mode;
    }

    /**
     * Keeps the text before the first space of the type's label; for a label "Double tap" it
     * yields "Double", and a label with no space is returned whole.
     */
    private String buildLabel() {
        return StringUtils.substringBefore(touchEvent.getType().label(getContext()), " ");
    }

    @NonNull
    @Override
    public TouchEventPreference createPreferenceView() {
        return createPreference().createTouchEventPreference(getKey())
                .setEventIndex(mode)
                .setTouchEvent(touchEvent)
                .setIcon(CommunityMaterial.Icon.cmd_mouse)
                .setTitle2(buildLabel());
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((TouchEventPreference) holder.getPreference())
                .setEventIndex(mode)
                .setTouchEvent(touchEvent)
                .setTitle2(buildLabel());
    }


    @Override
    public int getType() {
        return R.id.action_play;
    }
}
