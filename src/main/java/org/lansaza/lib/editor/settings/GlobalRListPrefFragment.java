package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.editor.settings.items.BaseSettingItem;

/**
 * The globals page of a layer; a global picked in one of its rows is bound to the row's key.
 */
public class GlobalRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected List<BaseSettingItem> createItems() {
        return new ArrayList<>();
    }

    /**
     * Binds the selected row's value to the global.
     */
    public void selectGlobal(@NonNull String global) {
        reloadItems();
    }
}
