/*
 * Wraps an integer setting as a checkable, reorderable row; the bounds and step stored through the
 * chained setters are copied to the NumberPreference on every bind.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class NumberItem extends BaseSettingItem<NumberItem, NumberPreference> {

    private static final int typeId = IdGenerator.nextId();

    /**
     * With the int extremes as defaults the range is open until setMinValue or setMaxValue narrows
     * it; the setters do not check that min stays below max.
     */
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    /**
     * Despite its name, this value is sent to setFastStep at bind, so it sets the preference's
     * fast step, 20 unless changed.
     */
    private int defaultValue = 20;

    public NumberItem(@NonNull BaseRListPrefFragment parent, @NonNull String prefNum) {
        super(parent, prefNum);
        setReorderable(true);
        setCheckable(true);
    }

    @NonNull
    @Override
    public NumberPreference createPreferenceView() {
        return createPreference().createNumberPreference(getKey());
    }

    public NumberItem setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public NumberItem setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    public NumberItem setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((NumberPreference) holder.getPreference())
                .setMinValue(minValue)
                .setMaxValue(maxValue)
                .setFastStep(defaultValue);
    }


    @Override
    public int getType() {
        return typeId;
    }

}
