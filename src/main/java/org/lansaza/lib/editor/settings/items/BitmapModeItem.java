/*
 * Wraps a bitmap setting as a checkable, reorderable row whose preference is told on every bind
 * which BitmapMode to use.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BitmapPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.utils.IdGenerator;

public class BitmapModeItem extends BaseSettingItem<BitmapModeItem, BitmapPreference> {
    /**
     * Drawn once when the class loads, so every BitmapModeItem reports the same view type.
     */
    private static final int typeId = IdGenerator.nextId();
    /**
     * Stays BITMAP unless setBitmapMode is called before the row is bound; a later change shows
     * only after the next bind.
     */
    private BitmapMode bitmapMode = BitmapMode.BITMAP;

    /**
     * Instantiates a new BitmapModeItem.
     *
     * @param parent the fragment
     * @param bitmapId the bitmap id
     */
    public BitmapModeItem(@NonNull BaseRListPrefFragment parent, @NonNull String bitmapId) {
        super(parent, bitmapId);
        setCheckable(true);
        setReorderable(true);
    }

    @NonNull
    @Override
    public BitmapPreference createPreferenceView() {
        return createPreference().createBitmapPreference(getKey());
    }


    public BitmapModeItem setBitmapMode(BitmapMode bitmapMode) {
        this.bitmapMode = bitmapMode;
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((BitmapPreference) holder.getPreference())
            .setBitmapMode(bitmapMode);
    }

    @Override
    public int getType() {
        return typeId;
    }
}
