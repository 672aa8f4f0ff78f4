/*
 * Wraps a font setting as a row backed by a FontPreference; it is made reorderable, but unlike the
 * color and bitmap items its constructor leaves checkable at the base class setting.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.FontPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class FontItem extends BaseSettingItem<FontItem, FontPreference> {
    private static final int typeId = IdGenerator.nextId();

    public FontItem(@NonNull BaseRListPrefFragment parent, @NonNull String fontId) {
        super(parent, fontId);

        setReorderable(true);
    }

    @NonNull
    @Override
    public FontPreference createPreferenceView() {
        return createPreference().createFontPreference(getKey());
    }

    @Override
    public int getType() {
        return typeId;
    }
}
