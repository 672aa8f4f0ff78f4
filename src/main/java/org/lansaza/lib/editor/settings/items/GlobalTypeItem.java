/*
 * Describes a row for globals limited to a chosen set of GlobalType values. Callers add types and
 * may enable multi-select before binding, and onBindCustom hands the set and the flag to the
 * GlobalsPreference.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.EnumSet;
import java.util.List;

import org.lansaza.lib.editor.preference.GlobalsPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.IdGenerator;

public class GlobalTypeItem extends BaseSettingItem<GlobalTypeItem, GlobalsPreference> {
    private static final int typeId = IdGenerator.nextId();

    /**
     * Starts empty; as an EnumSet it ignores duplicate adds and throws NullPointerException on a
     * null type.
     */
    private final EnumSet<GlobalType> globalTypes = EnumSet.noneOf(GlobalType.class);
    /**
     * Passed to the preference through setUseRootContext, not through a multi-select setter.
     */
    private boolean multiSelect = false;

    /**
     * Instantiates a new GlobalTypeItem.
     *
     * @param parent the fragment
     * @param groupId the global group id
     */
    public GlobalTypeItem(@NonNull BaseRListPrefFragment parent, @NonNull String groupId) {
        super(parent, groupId);
    }

    @NonNull
    @Override
    public GlobalsPreference createPreferenceView() {
        return createPreference().createGlobalsPreference(getKey());
    }

    public GlobalTypeItem addGlobalType(GlobalType globalType) {
        this.globalTypes.add(globalType);
        return this;
    }

    public GlobalTypeItem enableMultiSelect() {
        this.multiSelect = true;
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((GlobalsPreference) holder.getPreference())
            .setUseRootContext(multiSelect)
            .setGlobalTypes(globalTypes);
    }

    @Override
    public int getType() {
        return typeId;
    }
}
