package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.PreferenceListener;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;

/**
 * Settings page that lists the rows made by {@link #createItems()} for the module being edited;
 * rows whose visibility rule fails are left out, and a row is redrawn when its value changes.
 */
public abstract class BaseRListPrefFragment extends BasePrefFragment implements PreferenceListener {

    private final ItemAdapter<BaseSettingItem> itemAdapter = new ItemAdapter<>();
    private final FastAdapter<BaseSettingItem> fastAdapter = FastAdapter.with(itemAdapter);
    private final List<BaseSettingItem> allItems = new ArrayList<>();

    /**
     * Creates the items, derived classes must implement this method to return the list of items
     */
    protected abstract List<BaseSettingItem> createItems();

    /**
     * The prefix of the module keys that this page edits, or null when it edits no fixed keys.
     */
    @Nullable
    protected String getKeyPrefix() {
        return null;
    }

    /**
     * True when the rows are fixed settings of the module, false when they are a list of entries.
     */
    protected boolean isStatic() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(fastAdapter);
        reloadItems();
        return view;
    }

    /**
     * Makes the rows again from the module and shows those that are visible.
     */
    public void reloadItems() {
        allItems.clear();
        if (getModule() != null) {
            allItems.addAll(createItems());
        }
        refreshItems(false);
    }

    /**
     * Shows the rows whose visibility rule passes now; with redraw the shown rows also read their
     * values again.
     */
    public void refreshItems(boolean redraw) {
        List<BaseSettingItem> visible = new ArrayList<>();
        for (BaseSettingItem item : allItems) {
            if (item.isVisible()) {
                visible.add(item);
            }
        }
        if (!visible.equals(itemAdapter.getAdapterItems())) {
            itemAdapter.set(visible);
        } else if (redraw) {
            fastAdapter.notifyAdapterItemRangeChanged(0, visible.size(), BaseSettingItem.VALUE_CHANGED);
        }
    }

    /**
     * Redraws the value of one row.
     */
    public void refreshItem(@NonNull BaseSettingItem item) {
        int position = itemAdapter.getAdapterPosition(item);
        if (position >= 0) {
            fastAdapter.notifyAdapterItemChanged(position, BaseSettingItem.VALUE_CHANGED);
        }
    }

    /**
     * The row of a key, visible or not, or null.
     */
    @Nullable
    public BaseSettingItem findItem(@Nullable String key) {
        for (BaseSettingItem item : allItems) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The rows that are shown, in their order.
     */
    @NonNull
    public List<BaseSettingItem> getItems() {
        return itemAdapter.getAdapterItems();
    }

    @Override
    public void onModuleDataChanged(RenderModule module, String key) {
        BaseSettingItem item = findItem(key);
        if (item != null) {
            refreshItem(item);
        }
        // Another value may show or hide rows.
        refreshItems(false);
        onPrefChanged(key);
    }

    /**
     * Called after the module's value of the key changed and the rows were redrawn.
     */
    protected void onPrefChanged(@NonNull String key) {
    }

    /**
     * Shows the rows again as the module's value of the key now is: its row is redrawn and rows
     * that depend on it show or hide.
     */
    protected void resetItemValue(@NonNull String key) {
        onModuleDataChanged(getModule(), key);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        onVisibilityChanged(visible);
    }

    /**
     * Called when the page is shown (true) or hidden (false) in the module's pager.
     */
    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onPreferenceClick(@NonNull BasePreference preference) {
    }

    @Override
    public void onPreferenceCheckedChanged(@NonNull BasePreference preference, boolean checked) {
        BaseSettingItem item = findItem(preference.getKey());
        if (item != null) {
            item.withSetSelected(checked);
        }
    }

    public <T extends Enum<T>> T getEnumValue(Class<T> en, String key) {
        return getEnumPref(en, key);
    }

    public <T extends Enum<T>> T getEnumSetting(Class<T> en, String key) {
        return getEnumPref(en, key);
    }

    public <T extends Enum<T>> T getEnum(Class<T> en, String key) {
        return getEnumPref(en, key);
    }

    public float getFloatValue(String key) {
        return getFloatPref(key);
    }

    public float getFloatSetting(String key) {
        return getFloatPref(key);
    }

    public RenderModule getRenderModule() {
        return getModule();
    }

    /**
     * True when the page edits the preset's root layer.
     */
    public boolean isRootModule() {
        return getModule() instanceof RootLayerModule;
    }

    /**
     * True when the module sits inside another module than the root.
     */
    public boolean isNestedModule() {
        return getModule() != null && getModule().getParent() != null
                && !(getModule().getParent() instanceof RootLayerModule);
    }

    /**
     * Pages that show rotate items also show the rotation radius.
     */
    public boolean isRadiusSupported() {
        return true;
    }
}
