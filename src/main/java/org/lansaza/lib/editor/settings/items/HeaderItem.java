/*
 * Wraps a section header as a plain label row; its constructor sets neither checkable nor
 * reorderable, and all headers share one generated view type.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.preference.LabelPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class HeaderItem extends BaseSettingItem<HeaderItem, LabelPreference> {

    /**
     * Assigned once from IdGenerator when the class loads.
     */
    private static final int typeId = IdGenerator.nextId();

    /**
     * Instantiates a new HeaderItem.
     *
     * @param parent the fragment
     * @param header   the header id
     */
    public HeaderItem(@NonNull BaseRListPrefFragment parent, @NonNull String header) {
        super(parent, header);
    }

    @NonNull
    @Override
    public LabelPreference createPreferenceView() {
        return createPreference().createLabelPreference(getKey());
    }

    @Override
    public int getType() {
        return typeId;
    }

}
