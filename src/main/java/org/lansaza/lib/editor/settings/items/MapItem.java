package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.editor.preference.ListPreference2;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

/**
 * Row showing a list of options taken from a string map.
 */
public class MapItem extends BaseSettingItem<MapItem, ListPreference2> {

    private static final int typeId = IdGenerator.nextId();
    /**
     * A private copy, so later changes to the caller's map are not seen here.
     */
    private final HashMap<String, String> map = new HashMap<>();

    /**
     * Instantiates a new MapItem.
     *
     * @param parent   the fragment
     * @param settingId the setting id
     */
    public MapItem(@NonNull BaseRListPrefFragment parent, @NonNull String settingId) {
        super(parent, settingId);
    }

    @NonNull
    @Override
    public ListPreference2 createPreferenceView() {
        return createPreference().createListPreference2(getKey());
    }

    /**
     * Replaces the options of this item with the entries of the given map
     *
     * @param map the map
     * @return the item
     */
    public MapItem setMap(Map<String, String> map) {
        // Clear and refill happen under the map's lock so a reader synchronizing on it never sees
        // a half-filled map.
        synchronized (this.map) {
            this.map.clear();
            // A null map throws here, after the old options are already cleared.
            for (String key : map.keySet()) {
                this.map.put(key, map.get(key));
            }
        }
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        // This read is not synchronized, so it can run while setMap is refilling the map.
        ((ListPreference2) holder.getPreference())
                .setOptions(map);
    }

    @Override
    public int getType() {
        return typeId;
    }

}
