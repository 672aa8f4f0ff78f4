/*
 * Settings row for one flow: the flow id becomes the row's key, and createPreferenceView turns
 * that key into a FlowPreference through the base class's createPreference().
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.FlowPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

/**
 * Row for a flow of a layer; its key is the flow id, and a click opens the flow editor.
 */
public class FlowItem extends BaseSettingItem<FlowItem, FlowPreference> {
    /**
     * Set once when the class loads, so every FlowItem reports the same type from getType.
     */
    private static final int typeId = IdGenerator.nextId();

    public FlowItem(@NonNull BaseRListPrefFragment parent, @NonNull String flowId) {
        super(parent, flowId);
    }

    @NonNull
    @Override
    public FlowPreference createPreferenceView() {
        return createPreference().createFlowPreference(getKey());
    }

    @Override
    public int getType() {
        return typeId;
    }
}
