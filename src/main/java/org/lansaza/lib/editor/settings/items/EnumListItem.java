package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.lansaza.lib.editor.preference.ListPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.IdGenerator;

/**
 * Checkable list row backed by the constants of an enum class.
 */
public class EnumListItem extends BaseSettingItem<EnumListItem, ListPreference> {
    private static final int typeId = IdGenerator.nextId();

    /**
     * Holds ordinals of constants marked not selected; each appears at most once.
     */
    private final ArrayList<Integer> selectedOrdinals = new ArrayList<>();
    private Class<? extends Enum> enumClass;

    /**
     * Once locked there is no way to unlock the item.
     */
    private boolean locked = false;
    /**
     * A multi select list holds a set of the enum's values.
     */
    private boolean multiSelect = false;

    /**
     * Instantiates a new enum based ListItem.
     *
     * @param parent      the fragment
     * @param preference the Preference Id.
     */
    public EnumListItem(@NonNull BaseRListPrefFragment parent,
                        @NonNull String preference) {
        super(parent, preference);
        setCheckable(true);
    }


    /**
     * Verify if the GlobalType is valid
     *
     * @return true, if the name of the enum class correspond to a GlobalType
     * GlobalType will then have a specific icon attached
     */
    private boolean isEnumClassValid() {
        // Throws if enumClass was never set.
        String clsName = enumClass.getSimpleName();
        clsName = clsName.substring(clsName.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        try {
            GlobalType.valueOf(clsName);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    public ListPreference createPreferenceView() {
        return createPreference().createListPreference(getKey());
    }

    /**
     * Sets a enum object as selected/not-selected
     *
     * @param option   the enum object
     * @param selected the status
     * @return the item
     */
    public EnumListItem setSelected(@NonNull Enum<? extends Enum> option, boolean selected) {
        // Clearing adds the ordinal if missing; selecting removes it; repeated calls change
        // nothing.
        if (!selected && !selectedOrdinals.contains(option.ordinal())) {
            selectedOrdinals.add(option.ordinal());
        } else if (selected && selectedOrdinals.contains(option.ordinal())) {
            // Boxed so the value is removed, not the element at that position.
            selectedOrdinals.remove(Integer.valueOf(option.ordinal()));
        }
        return this;
    }

    /**
     * Sets the enum class used for display
     *
     * @param enumClass the enum class
     * @return the item
     */
    public EnumListItem setEnumClass(Class<? extends Enum> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    /**
     * Lock the list item
     *
     * @return the item
     */
    public EnumListItem setLocked() {
        this.locked = true;
        return this;
    }

    /**
     * Lets the list pick a set of options, as a setting of the OPTION_SET type holds them
     *
     * @return the item
     */
    public EnumListItem setMultiSelect() {
        this.multiSelect = true;
        return this;
    }

    /**
     * Always true for this item type.
     */
    @Override
    public boolean isPersistent() {
        return true;
    }


    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ListPreference pref = (ListPreference) holder.getPreference();

        // Without an enum class the ordinal list is ignored and only the lock state is set.
        if (enumClass != null) {
            pref.setEnumClass(enumClass);
            for (int selectedOrdinal : selectedOrdinals) {
                // Each stored ordinal is applied as not selected; an ordinal past the enum's
                // length throws here.
                pref.setEnumOption(enumClass.getEnumConstants()[selectedOrdinal], false);
            }
        }

        pref.setLocked(locked);
        pref.setMultiSelect(multiSelect);
    }

    /**
     * A locked item is never checkable, whatever the base flag says.
     */
    @Override
    public boolean isCheckable() {
        return super.isCheckable() && !locked;
    }

    @Override
    public int getType() {
        return typeId;
    }

    /**
     * Reordering needs the base flag, no lock, and a class name matching a GlobalType; calling
     * this before setEnumClass throws.
     */
    @Override
    public boolean isReorderable() {
        return super.isReorderable() && !locked && isEnumClassValid();
    }

}
