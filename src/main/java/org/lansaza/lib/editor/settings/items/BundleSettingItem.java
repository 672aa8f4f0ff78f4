/*
 * Setting row shown as a TextPreference, reorderable by default, that carries a restart flag, a
 * keep-open flag and optional integer extras into its view on each full bind.
 */
package org.lansaza.lib.editor.settings.items;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.TextPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.utils.IdGenerator;

public class BundleSettingItem extends BaseSettingItem<BundleSettingItem, TextPreference>
{
    /**
     * Assigned once when the class loads and shared by every instance, so all rows of this class
     * report one view type.
     */
    private static final int viewType = IdGenerator.nextId();
    private Bundle extras;
    private boolean restartRequired = false;
    private boolean keepOpen = false;

    public BundleSettingItem(@NonNull BaseRListPrefFragment fragment, @NonNull String key) {
        super(fragment, key);
        setReorderable(true);
    }

    @NonNull
    @Override
    public TextPreference createPreferenceView() {
        return createPreference().createText(getKey());
    }

    @Override
    public int getType() {
        return viewType;
    }

    public BundleSettingItem putExtraInt(String name, int value) {
        // The bundle is created on the first put, so extras stays null if no integer is added, and
        // setConstants then gets null.
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(name, value);
        return this;
    }

    @Override
    protected void onBindCustom(PrefViewHolder viewHolder, List<Object>  payloads) {
        ((TextPreference)viewHolder.getPreference())
                .setBbcode(restartRequired)
                .setPlainText(keepOpen)
                .setConstants(extras);
    }

    public BundleSettingItem setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
        return this;
    }

    public BundleSettingItem setRestartRequired() {
        this.restartRequired = true;
        return this;
    }
}
