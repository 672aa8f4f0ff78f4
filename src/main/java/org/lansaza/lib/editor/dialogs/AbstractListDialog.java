/*
 * Shows a list of comparable FastAdapter items in a RecyclerView, with an optional search filter
 * and optional sort choices in the options menu. Subclasses supply the layout manager, a
 * preference name and the search and sort switches, then pass items in through setItems or
 * setItemAdapter once the view exists. A progress view is shown until then. The chosen sort index
 * and the first visible position are stored as per-dialog preferences and reapplied the next time
 * items are set, while the layout manager's own state travels in the instance bundle. A back press
 * clears an active search before it lets the dialog close.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorCallbacks;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * Item must be both a FastAdapter item and Comparable, because the default sort options call
 * Collections.sort directly on the item list.
 */
public abstract class AbstractListDialog<Item extends com.mikepenz.fastadapter.IItem & Comparable>
        extends BaseDialogFragment
        implements com.mikepenz.fastadapter.listeners.OnClickListener<Item>,
        com.mikepenz.fastadapter.listeners.OnLongClickListener<Item>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        android.view.View.OnClickListener,
        EditorCallbacks {

    private static final String    LOG_TAG       = AppLog.tagFor(AbstractListDialog.class);
    private static final String    KEY_LIST_STATE = "list_state";
    private static final String    KEY_LAST_SORT = "last_sort";
    private static final String    KEY_LAST_OFFSET = "last_offset";
    /**
     * Refilled in onCreate by addSortOptions. The index stored under KEY_LAST_SORT and the index
     * returned by the sort chooser are both positions in this list.
     */
    private final LinkedList<SortOption<Item>> sortOptions = new LinkedList<>();

    /**
     * A named ordering whose label appears in the sort chooser; sort reorders the given list in
     * place.
     */
    protected abstract static class SortOption<Item> {

        private final String label;

        protected SortOption(String label) {
            this.label = label;
        }

        protected abstract void sort(List<Item> items);

        protected final String getLabel() {
            return label;
        }
    }


    /* Layout stuff */
    private RecyclerView recyclerView;
    private TextView emptyView;
    private RecyclerView.LayoutManager layoutManager;
    private View progressView;
    private com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<Item> adapter;

    /* Menu stuff */
    private MenuItem searchMenuItem;
    private Menu menu;

    /* Save state stuff */
    private String currentQuery;
    private Parcelable savedListState;

    protected abstract @NonNull
    RecyclerView.LayoutManager createLayoutManager();

    protected abstract String getPrefName();

    protected abstract boolean isSearchEnabled();

    @StringRes
    protected int getEmptyTextResId() {
        return R.string.load_preset_search_empty;
    }

    protected final void refreshAdapter() {
        if (adapter != null) {
            adapter.set(adapter.getAdapterItems());
        }
    }

    protected String getDefaultQuery() {
        return null;
    }

    protected boolean isSortEnabled() {
        return false;
    }

    /**
     * Adds three options in this order: ascending natural order, descending (an ascending sort
     * followed by a reverse), and a random shuffle. Overriding changes the list, and the saved
     * index is clamped to whatever size results.
     */
    protected void addSortOptions(LinkedList<SortOption<Item>> options) {
        options.add(new SortOption<Item>(getString(R.string.sort_alpha)) {
            @Override
            protected void sort(List<Item> items) {
                Collections.sort(items);
            }
        });
        options.add(new SortOption<Item>(getString(R.string.sort_alphar)) {
            @Override
            protected void sort(List<Item> items) {
                Collections.sort(items);
                Collections.reverse(items);
            }
        });
        options.add(new SortOption<Item>(getString(R.string.sort_random)) {
            @Override
            protected void sort(List<Item> items) {
                Collections.shuffle(items);
            }
        });
    }

    /**
     * Reads the stored index, falling back to 0 when it is missing or not a number, then clamps it
     * into 0..size-1. For example, a stored "7" with three options gives index 2.
     */
    private int getLastSortIndex() {
        return MathUtils.clampInt(0, sortOptions.size() - 1, MathUtils.parseIntOr(getPref(KEY_LAST_SORT, "0"), 0));
    }

    private String getPrefKey(String key) {
        // For example, pref name "fonts" with key "last_sort" gives "list_dialog_fonts_last_sort".
        // Each dialog type therefore keeps its own sort and scroll settings.
        return String.format("list_dialog_%s_%s", getPrefName(), key);
    }

    protected void onViewReady() {
    }

    protected final void putPref(String key, String value) {
        EditorPrefs.getInstance(getContext()).putPref(getPrefKey(key), value);
    }

    protected final String getPref(String key, String def) {
        return EditorPrefs.getInstance(getContext()).getPref(getPrefKey(key), def);
    }

    private @NonNull
    String[] getSortNames() {
        // Labels are collected in list order, so a position chosen in the dialog indexes
        // sortOptions directly.
        ArrayList<String> names = new ArrayList<>();
        for (SortOption<Item> option : sortOptions) {
            names.add(option.getLabel());
        }
        return names.toArray(new String[names.size()]);
    }

    private void restoreScrollOffset() {
        // A missing or malformed stored value scrolls to position 0.
        int offset = MathUtils.parseIntOr(getPref(KEY_LAST_OFFSET, "0"), 0);
        if (recyclerView != null) {
            recyclerView.getLayoutManager().scrollToPosition(offset);
        }
    }

    private void saveScrollOffset() {
        int offset = 0;
        // Only LinearLayoutManager and its subclasses, such as GridLayoutManager, report the first
        // visible position. Any other manager logs a warning and stores 0.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            offset = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else {
            AppLog.warn(LOG_TAG, "Unable to get offset from layout manager: " + recyclerView.getLayoutManager());
        }
        putPref(KEY_LAST_OFFSET, Integer.toString(offset));
    }


    protected final void applySearchQuery(@Nullable String query) {
        // A null or empty query is replaced by the subclass default.
        if (StringUtils.isEmpty(query)) {
            query = getDefaultQuery();
        }

        // The adapter is refiltered only when the effective query changes, so repeated identical
        // text events do nothing. currentQuery is updated even before an adapter exists.
        if (! StringUtils.equals(currentQuery, query)) {
            currentQuery = query;

            if (adapter != null) {
                adapter.filter(query);
            }
        }
    }

    /**
     * Stores the choice first so that later setItemAdapter calls reapply it. It then resets the
     * filter to the default query, sorts the adapter's items in place, sets them back so they
     * redraw, and scrolls to the top. Returning true lets the single-choice dialog accept the
     * selection.
     */
    private boolean onSortSelected(MaterialDialog dialog, View view, int which, CharSequence charSequence) {
        putPref(KEY_LAST_SORT, Integer.toString(which));
        applySearchQuery(getDefaultQuery());
        List<Item> items = adapter.getAdapterItems();
        sortOptions.get(which).sort(items);
        adapter.set(items);
        recyclerView.getLayoutManager().scrollToPosition(0);
        return true;
    }

    protected final void setItems(List<Item> items) {
        // A fresh adapter goes through setItemAdapter, so the same sort, scroll and listener setup
        // applies.
        com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<Item> itemAdapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
        itemAdapter.add(items);
        setItemAdapter(itemAdapter);
    }

    protected final void setItemAdapter(@NonNull com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<Item> itemAdapter) {
        // The views touched below are bound in onCreateView. Without a view, the items are
        // dropped.
        if (getView() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);

        // Apply initial sort
        sortOptions.get(getLastSortIndex()).sort(itemAdapter.getAdapterItems());

        restoreScrollOffset();
        // Click and long-click events from the adapter are routed to this dialog's listener
        // methods.
        adapter = itemAdapter;
        adapter.withOnClickListener(this);
        adapter.withOnLongClickListener(this);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }


    protected final void updateEmptyState() {
        // Exactly one of the list and the empty text is visible: the list when at least one item
        // is present, the empty text otherwise. An adapter must already be set.
        recyclerView.setVisibility( adapter.getAdapterItemCount() > 0 ? View.VISIBLE : View.GONE );
        emptyView.setVisibility( adapter.getAdapterItemCount() <= 0 ? View.VISIBLE : View.GONE );
    }

    @Nullable
    protected final com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<Item> getAdapter() {
        return adapter;
    }

    protected final void removeItem(Item item) {
        if (adapter != null) {
            List<Item> items = adapter.getAdapterItems();
            // Removal uses the item's equals. Setting the list back makes the adapter redraw.
            items.remove(item);
            adapter.set(items);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        applySearchQuery(query);
        // Returning false leaves the SearchView's own handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        applySearchQuery(newText);
        return false;
    }

    @Override
    public final void onClick(android.view.View v) {
        // When the search view expands, this changes show-as-action for every menu item except
        // search; onClose reverses it by passing true.
        if (v.getId() == R.id.action_search) {
            MenuBuilder.setShowAsActionExcept(menu, R.id.action_search, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            // Opens a single-choice list preselected with the saved sort index. Any other menu
            // item goes to the base class.
            new MaterialDialog.Builder(getEditorActivity())
                    .title(R.string.action_sort)
            .negativeText(R.string.action_cancel)
            .items(getSortNames())
            .itemsCallbackSingleChoice(getLastSortIndex(), (dialog, itemView, which, text) -> onSortSelected(dialog, itemView, which, text))
            .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void finishEditing() {
        // The first visible position is saved before the base class finishes editing.
        saveScrollOffset();
        super.finishEditing();
    }

    @Override
    public boolean onBackPressed() {
        // While a non-default query is active, back resets the filter, collapses and clears the
        // search view, and returns true to consume the event. Only a back press with the default
        // query active saves the scroll position and returns false so the dialog can close.
        if (!StringUtils.equals(getCurrentQuery(), getDefaultQuery())) {
            applySearchQuery(getDefaultQuery());
            if (searchMenuItem != null) {
                searchMenuItem.collapseActionView();
                ((SearchView) searchMenuItem.getActionView()).setQuery("", false);
                ((SearchView) searchMenuItem.getActionView()).setIconified(true);
            }
            return true;
        }
        saveScrollOffset();
        return false;
    }

    protected final String getCurrentQuery() {
        return currentQuery;
    }


    @Override
    public boolean onClose() {
        MenuBuilder.setShowAsActionExcept(menu, R.id.action_search, true);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Clearing before re-adding keeps a re-created fragment from accumulating duplicate
        // options.
        sortOptions.clear();
        addSortOptions(sortOptions);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so that onClick and onClose can change show-as-action on the other items.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder menuBuilder = new MenuBuilder(getEditorActivity(), menu);
        if (isSearchEnabled()) {
            menuBuilder.addIconItem(R.id.action_search, R.string.action_search, CommunityMaterial.Icon.cmd_magnify);
            searchMenuItem = menu.findItem(R.id.action_search);
            // The search view is built in code and wired to this dialog for text changes, for the
            // expand click and for close.
            searchMenuItem.setActionView(new SearchView(getEditorActivity()));
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            ((SearchView) searchMenuItem.getActionView()).setOnQueryTextListener(this);
            searchView.setOnSearchClickListener(this);
            searchView.setOnCloseListener(this);
        }

        if (isSortEnabled()) {
            menuBuilder.addIconItem(R.id.action_sort, R.string.action_sort, CommunityMaterial.Icon.cmd_sort);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // Without a parent container no view is created, and setItemAdapter then returns early
        // because getView() is null.
        if (viewGroup == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.kw_fragment_recycler_list, viewGroup, false);
        emptyView = (TextView)root.findViewById(R.id.text);
        emptyView.setText(getEmptyTextResId());
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        progressView = root.findViewById(R.id.progress);
        // Progress stays visible and the list stays INVISIBLE until setItemAdapter supplies items.
        // onViewReady runs after the views are bound so that a subclass can start loading.
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        onViewReady();

        return root;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Kept in savedListState as well so that onResume can apply it again after items may
            // have been loaded.
            savedListState = savedInstanceState.getParcelable(KEY_LIST_STATE);
            if (layoutManager != null) {
                layoutManager.onRestoreInstanceState(savedListState);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (savedListState != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(savedListState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (layoutManager != null) {
            savedListState = layoutManager.onSaveInstanceState();
            outState.putParcelable(KEY_LIST_STATE, savedListState);
        }
    }


}
