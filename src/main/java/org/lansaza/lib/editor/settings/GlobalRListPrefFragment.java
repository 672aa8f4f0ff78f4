package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.editor.settings.items.BaseSettingItem;

/**
 * The globals page of a layer. Only what the preferences call is here so far: its rows (the
 * layer's globals) are not listed yet.
 */
public class GlobalRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected List<BaseSettingItem> createItems() {
        return new ArrayList<>();
    }

    /**
     * A global was picked in one of the page's rows: the rows are made again.
     */
    public void selectGlobal(@NonNull String global) {
        reloadItems();
    }
}
