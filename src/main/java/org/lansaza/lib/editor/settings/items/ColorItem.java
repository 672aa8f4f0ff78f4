/*
 * Wraps a color setting as a checkable, reorderable row backed by a ColorPreference, with one view
 * type shared by all instances.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.ColorPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class ColorItem extends BaseSettingItem<ColorItem, ColorPreference> {
    /**
     * Generated once per class load; every ColorItem returns it from getType.
     */
    private static final int typeId = IdGenerator.nextId();

    public ColorItem(@NonNull BaseRListPrefFragment parent, @NonNull String colorId) {
        super(parent, colorId);

        setCheckable(true);
        setReorderable(true);
    }

    @NonNull
    @Override
    public ColorPreference createPreferenceView() {
        return createPreference().createColorPreference(getKey());
    }

    @Override
    public int getType() {
        return typeId;
    }
}
