/*
 * Wraps a text setting as a checkable row backed by a FontIconPreference.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.FontIconPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class TextItem extends BaseSettingItem<TextItem, FontIconPreference> {
    private static final int typeId = IdGenerator.nextId();
    /**
     * Null until setText is called; onBindCustom passes it to setFontSet on each bind, so a change
     * shows after the next bind.
     */
    private String text;

    public TextItem(@NonNull BaseRListPrefFragment parent, @NonNull String textId) {
        super(parent, textId);

        setCheckable(true);
    }

    @NonNull
    @Override
    public FontIconPreference createPreferenceView() {
        return createPreference().createFontIconPreference(getKey());
    }

    public TextItem setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((FontIconPreference) holder.getPreference())
            .setFontSet(text);
    }

    @Override
    public int getType() {
        return typeId;
    }
}
