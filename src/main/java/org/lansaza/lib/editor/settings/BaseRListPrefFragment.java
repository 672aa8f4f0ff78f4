/*
 * Backs a settings page with two lists: allItems holds every row made by createItems, and
 * itemAdapter holds only the rows whose visibility rule passes, shown through a FastAdapter in a
 * RecyclerView. Module changes arrive through onModuleDataChanged, which redraws the matching row
 * and filters the list again, so rows can appear or disappear as other values change. Check box
 * changes update a key set in selection order. updateSelectionMenu opens, refreshes or closes an
 * ActionMode for that set, with this class as its callback, and closing the mode clears the
 * selection. Rows are only built while getModule() is non-null, and dragging is wired in
 * onCreateView only when the page enables it.
 */
package org.lansaza.lib.editor.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.PreferenceListener;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;

/**
 * Settings page that lists the rows made by {@link #createItems()} for the module being edited;
 * rows whose visibility rule fails are left out, and a row is redrawn when its value changes.
 * Pages with selection enabled select rows by their check boxes: the selection gets a menu of
 * its own (delete, copy, cut, rename and the page's items) and, with drag enabled, its rows are
 * moved by their drag handles.
 */
public abstract class BaseRListPrefFragment extends BasePrefFragment implements PreferenceListener, ActionMode.Callback {

    /**
     * Holds only the rows shown now, in the order they appear on screen.
     */
    private final ItemAdapter<BaseSettingItem> itemAdapter = new ItemAdapter<>();
    /**
     * Wraps itemAdapter and is set as the RecyclerView's adapter, so redraw notices go through it.
     */
    private final FastAdapter<BaseSettingItem> fastAdapter = FastAdapter.with(itemAdapter);
    /**
     * Every row from the last build, hidden ones included, in page order; key lookups and
     * re-filtering both start from this list.
     */
    private final List<BaseSettingItem> allItems = new ArrayList<>();
    /** The keys of the selected rows, in the order they were selected. */
    private final Set<String> selection = new LinkedHashSet<>();
    /**
     * Non-null only while the selection menu is open. It is set in updateSelectionMenu and cleared
     * in onDestroyActionMode.
     */
    @Nullable
    private ActionMode actionMode;
    /** Shows the page's hint while no row is shown. */
    @Nullable
    private TextView emptyHint;
    /**
     * Only up and down drags are allowed, and the swipe directions are 0, so rows can never be
     * swiped away.
     */
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                      @NonNull RecyclerView.ViewHolder target) {
                    // Both rows are passed by adapter position; returning true tells the helper
                    // the move has been applied.
                    onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                    return true;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    // A long press never starts a drag; drags start only through the touch
                    // callback handed to each row.
                    return false;
                }
            });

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
     * The hint shown while the list has no rows, or 0 for none.
     */
    protected int getEmptyHintRes() {
        return 0;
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
        // The layout must hold a RecyclerView with id list and a TextView with id text, because
        // both are looked up below.
        View view = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(fastAdapter);
        emptyHint = view.findViewById(R.id.text);
        if (isDragEnabled()) {
            touchHelper.attachToRecyclerView(list);
        }
        // The rows are built after emptyHint is found, so the first fill can already set the hint.
        reloadItems();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Finishing the mode triggers onDestroyActionMode, which clears a selection that would
        // otherwise outlive the view.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
    }

    /**
     * Makes the rows again from the module and shows those that are visible; the selection is
     * kept for the rows that are still there.
     */
    public void reloadItems() {
        allItems.clear();
        // Without a module no rows are made, and the page shows its empty hint.
        if (getModule() != null) {
            allItems.addAll(createItems());
        }
        for (BaseSettingItem item : allItems) {
            // Rows are new objects after a rebuild, so their check state is restored by key from
            // the set.
            item.withSetSelected(selection.contains(item.getKey()));
            item.withTouchCallback(touchHelper);
        }
        // Keys whose rows are gone leave the selection. For example, a selection of "0" and "3"
        // becomes just "0" when only rows "0" to "2" remain.
        selection.retainAll(keysOf(allItems));
        refreshItems(false);
        // This updates the count in the menu title, or closes the menu when nothing is left
        // selected.
        updateSelectionMenu();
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
        // When the visible rows differ from the shown ones, set() rebinds them. When they are
        // equal, a redraw sends only the VALUE_CHANGED payload over the whole range.
        if (!visible.equals(itemAdapter.getAdapterItems())) {
            itemAdapter.set(visible);
        } else if (redraw) {
            fastAdapter.notifyAdapterItemRangeChanged(0, visible.size(), BaseSettingItem.VALUE_CHANGED);
        }
        // Pages that return 0 for the hint never touch the text view; for other pages the text is
        // cleared while rows are shown.
        if (emptyHint != null && getEmptyHintRes() != 0) {
            emptyHint.setText(visible.isEmpty() ? getString(getEmptyHintRes()) : "");
        }
    }

    /**
     * Redraws the value of one row.
     */
    public void refreshItem(@NonNull BaseSettingItem item) {
        // A row that is hidden now has no adapter position (a negative one), so nothing is redrawn
        // for it.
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
            // A null key never matches, and with duplicate keys the first row in page order wins.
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
        // The key's own row is redrawn first, then the whole list is filtered again, and only then
        // is the page told.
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
        // This goes through the same path as a real change, with the current module passed along.
        onModuleDataChanged(getModule(), key);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Pages learn that they were shown or hidden through this hook only.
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
            // With selection off, only the row's own flag changes; the set and the menu stay
            // untouched.
            if (isSelectionEnabled()) {
                if (checked) {
                    selection.add(item.getKey());
                } else {
                    selection.remove(item.getKey());
                }
                // The row is bound again, to show or hide its drag handle
                fastAdapter.notifyAdapterItemChanged(itemAdapter.getAdapterPosition(item));
                updateSelectionMenu();
                // Pages receive the whole selection after every single check box change.
                onItemsOpened(getSelection());
            }
        }
    }

    /** The keys of the selected rows. */
    @NonNull
    protected String[] getSelection() {
        // The keys come back in the order they were selected, so index 0 is always the earliest
        // selected row.
        return selection.toArray(new String[0]);
    }

    /** Drops the selection and its menu. */
    protected void clearSelection() {
        for (BaseSettingItem item : allItems) {
            item.withSetSelected(false);
        }
        selection.clear();
        // The redraw rebinds every shown row, so their check boxes clear on screen.
        refreshItems(true);
        updateSelectionMenu();
    }

    /** Shows the selection's menu while rows are selected, and closes it when none is. */
    private void updateSelectionMenu() {
        // There are three cases: no selection (or no menu) closes an open mode; a first selection
        // opens the mode; and a change while it is open reruns onPrepareActionMode to update the
        // count.
        if (selection.isEmpty() || !isMenuEnabled()) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else if (actionMode == null) {
            actionMode = getEditorActivity().startSupportActionMode(this);
        } else {
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(@NonNull ActionMode mode, @NonNull Menu menu) {
        addMenuItems(new MenuBuilder(getEditorActivity(), menu));
        return true;
    }

    @Override
    public boolean onPrepareActionMode(@NonNull ActionMode mode, @NonNull Menu menu) {
        // The title is just the count, for example "3" when three rows are selected.
        mode.setTitle(String.valueOf(selection.size()));
        prepareMenuForSelection(menu, getSelection());
        return true;
    }

    /**
     * Delete, copy, cut and rename act on the selected rows here; the page's own items go to
     * {@link #onMenuAction(int, String[])}.
     */
    @Override
    public boolean onActionItemClicked(@Nullable ActionMode mode, @NonNull MenuItem item) {
        String[] itemIds = getSelection();
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            onItemsDeleted(itemIds);
            // The page has removed what the rows stood for: the rows are made again without them
            reloadItems();
        } else if (id == R.id.action_copy || id == R.id.action_cut) {
            copyItems(itemIds, id == R.id.action_cut);
        } else if (id == R.id.action_rename) {
            // This takes the earliest selected key; the rename item is only visible when the
            // selection counts as a single row.
            renameItem(itemIds[0]);
        } else {
            // Ids this method does not handle go to the page, and its result tells the mode
            // whether the click was consumed.
            return onMenuAction(id, itemIds);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(@NonNull ActionMode mode) {
        // The field is cleared first, so clearSelection's own updateSelectionMenu does not try to
        // finish this mode again.
        actionMode = null;
        // The set is already empty when the mode was closed because the selection ran out; it is
        // non-empty only when the mode is closed some other way, such as by the user or in
        // onDestroyView.
        if (!selection.isEmpty()) {
            clearSelection();
            onItemsOpened(getSelection());
        }
    }

    /** True when the rows can be selected by their check boxes. */
    protected boolean isSelectionEnabled() {
        return false;
    }

    /** True when a selection gets a menu of actions. */
    protected boolean isMenuEnabled() {
        return false;
    }

    /** True when the selected rows can be dragged to another place. */
    protected boolean isDragEnabled() {
        return false;
    }

    /** True when the selection menu may move rows up and down. */
    protected boolean isReorderEnabled() {
        return false;
    }

    /** True when the selection menu may duplicate rows. */
    protected boolean isDuplicateEnabled() {
        return false;
    }

    /** True when the selection menu offers to rename a row. */
    protected boolean isRenameEnabled() {
        return false;
    }

    /** True when the selected rows count as one row, for actions that take only one. */
    protected boolean isSingleSelection(@NonNull String[] itemIds) {
        return itemIds.length == 1;
    }

    /** Adds the items of the selection menu; pages add their own before calling this. */
    protected void addMenuItems(MenuBuilder menu) {
        menu.addIconItem(R.id.action_rename, R.string.action_rename, CommunityMaterial.Icon.cmd_rename_box);
        menu.addIconItemWithAction(R.id.action_copy, R.string.action_copy, CommunityMaterial.Icon.cmd_content_copy, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.addIconItemWithAction(R.id.action_cut, R.string.action_cut, CommunityMaterial.Icon.cmd_content_cut, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.addIconItemWithAction(R.id.action_delete, R.string.action_delete, CommunityMaterial.Icon.cmd_delete, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /** Shows the items of the selection menu that apply to the selected rows. */
    protected void prepareMenuForSelection(Menu menu, String[] itemIds) {
        // This assumes the menu has a rename item; pages that leave it out of addMenuItems must
        // override this method as well.
        menu.findItem(R.id.action_rename).setVisible(isRenameEnabled() && isSingleSelection(itemIds));
    }

    /** Runs an item of the page's own in the selection menu; true when it was handled. */
    protected boolean onMenuAction(int menuId, String[] itemIds) {
        return false;
    }

    /** Copies the selected rows to the clipboard, to be removed when pasted if cut. */
    protected void copyItems(String[] itemIds, boolean cut) {
    }

    /** Asks for a new name of the row. */
    protected void renameItem(String itemId) {
    }

    /** The selection changed to these rows (none when it was dropped). */
    protected void onItemsOpened(@NonNull String[] itemIds) {
    }

    /** Moves a row that was dragged from one position of the list to another. */
    protected void onItemMoved(int fromPosition, int toPosition) {
        // Positions refer to the shown rows, but allItems also holds hidden ones, so the target is
        // found again by identity.
        List<BaseSettingItem> shown = getItems();
        BaseSettingItem moved = shown.get(fromPosition);
        BaseSettingItem target = shown.get(toPosition);
        allItems.remove(moved);
        // If shown is [A,B,C] and allItems is [A,H,B,C] with H hidden, dragging A from 0 to 1
        // removes A, finds B at 1 and inserts A after it, giving [H,B,A,C]. Dragging C from 2 to 1
        // instead inserts C before B, giving [A,H,C,B].
        allItems.add(allItems.indexOf(target) + (fromPosition < toPosition ? 1 : 0), moved);
        // The adapter is moved too, so the shown order matches allItems without a rebuild.
        itemAdapter.move(fromPosition, toPosition);
    }

    /**
     * The rows are deleted: they leave the selection, and the page removes what they stand for
     * (their rows are still found until the list is made again).
     */
    protected void onItemsDeleted(String[] itemIds) {
        for (String itemId : itemIds) {
            selection.remove(itemId);
        }
        // Pages receive the selection that remains after the deleted keys are removed.
        onItemsOpened(getSelection());
    }

    /**
     * The keys in list order; used to trim the selection to the rows that still exist.
     */
    private static List<String> keysOf(List<BaseSettingItem> items) {
        List<String> keys = new ArrayList<>();
        for (BaseSettingItem item : items) {
            keys.add(item.getKey());
        }
        return keys;
    }

    /**
     * Like the two methods below, this only returns getEnumPref for the key.
     */
    public <T extends Enum<T>> T getEnumValue(Class<T> en, String key) {
        return getEnumPref(en, key);
    }

    public <T extends Enum<T>> T getEnumSetting(Class<T> en, String key) {
        return getEnumPref(en, key);
    }

    public <T extends Enum<T>> T getEnum(Class<T> en, String key) {
        return getEnumPref(en, key);
    }

    /**
     * Both float getters return getFloatPref for the key.
     */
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
        // A module without a module, or without a parent, counts as not nested.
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
