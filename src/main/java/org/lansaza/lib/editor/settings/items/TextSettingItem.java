/*
 * Reorderable, checkable setting row whose view is a SwitchPreference from the factory for this
 * key, with no binding of its own.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.SwitchPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class TextSettingItem extends BaseSettingItem<TextSettingItem, SwitchPreference>
{
    /**
     * Fixed once per class and shared by its instances as their view type.
     */
    private static final int viewType = IdGenerator.nextId();

    public TextSettingItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setReorderable(true);
        setCheckable(true);
    }

    @NonNull
    @Override
    public SwitchPreference createPreferenceView() {
        return createPreference().createSwitch(getKey());
    }

    @Override
    public int getType() {
        return viewType;
    }

}
