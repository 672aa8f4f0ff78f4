/*
 * Checkable setting row whose view is a TimeZonePreference made by the factory for this key; it
 * adds nothing to the base binding.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.TimeZonePreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class ListSettingItem extends BaseSettingItem<ListSettingItem, TimeZonePreference>
{
    /**
     * One view type per class, fixed at class load.
     */
    private static final int viewType = IdGenerator.nextId();

    public ListSettingItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setCheckable(true);
    }

    @NonNull
    @Override
    public TimeZonePreference createPreferenceView() {
        return createPreference().createTimeZone(getKey());
    }

    @Override
    public int getType() {
        return viewType;
    }
}
