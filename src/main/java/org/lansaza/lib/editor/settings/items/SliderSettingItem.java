/*
 * Checkable, reorderable setting row backed by a SeekBarPreference, whose bounds are pushed onto
 * the view on each full bind.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.SeekBarPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class SliderSettingItem extends BaseSettingItem<SliderSettingItem, SeekBarPreference>
{
    private static final int viewType = IdGenerator.nextId();

    /**
     * Bounds default to the full int range, so an item with no setMin or setMax call passes
     * Integer.MIN_VALUE and Integer.MAX_VALUE to the view.
     */
    private int min = Integer.MIN_VALUE;
    private int max = Integer.MAX_VALUE;

    public SliderSettingItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setCheckable(true);
        setReorderable(true);
    }

    @NonNull
    @Override
    public SeekBarPreference createPreferenceView() {
        return createPreference().createSeekBar(getKey());
    }

    @Override
    public int getType() {
        return viewType;
    }

    public SliderSettingItem setMax(int max) {
        this.max = max;
        return this;
    }

    public SliderSettingItem setMin(int min) {
        this.min = min;
        return this;
    }

    /**
     * Skipped on VALUE_CHANGED binds, so bounds changed after a full bind reach the view only on
     * the next full bind.
     */
    @Override
    protected void onBindCustom(PrefViewHolder viewHolder, List<Object>  payloads) {
        ((SeekBarPreference)viewHolder.getPreference())
                .setMinValue(min)
                .setMaxValue(max);
    }
}
