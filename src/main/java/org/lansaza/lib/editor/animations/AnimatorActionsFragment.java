/*
 * Edits a preference that holds a JSON array of animator actions, showing them as a list and
 * opening the action dialog to add or change entries. The stored JSON is parsed into rows when the
 * activity is created. Every add, edit or delete rebuilds the row list sorted by position, with a
 * header on the first row of each position group. The save menu item serialises the rows in list
 * order back into a JSON array and passes it to applyValue before finishing. The last saved action
 * becomes the template for the next add.
 */
package org.lansaza.lib.editor.animations;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fastadapter.IAdapter;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.animator.AnimatorAction;
import org.lansaza.lib.editor.dialogs.AbstractListDialog;
import org.lansaza.lib.utils.MenuBuilder;

public class AnimatorActionsFragment  extends AbstractListDialog<AnimatorActionItem> implements AnimatorActionDialog.ActionCallback {

    private static final String TAG = AppLog.tagFor(AnimatorActionsFragment.class);
    /**
     * This is the starting point copied for each new action; it is replaced by every saved action,
     * so consecutive adds reuse the previous settings.
     */
    private AnimatorAction templateAction = new AnimatorAction();

    private void loadActions() {
        FastItemAdapter<AnimatorActionItem> itemAdapter = new FastItemAdapter<>();
        String json = getCurrentValue();
        if (!StringUtils.isEmpty(json)) {
            try {
                // On a parse failure the warning is logged, and the adapter keeps whatever rows
                // were added before the failure.
                JsonArray animatorArray = AppContext.getGson().fromJson(json, JsonArray.class);
                AnimatorAction lastAction = null;
                for (int i = 0; i < animatorArray.size(); i++) {
                    AnimatorAction action = AppContext.getGson().fromJson(animatorArray.get(i), AnimatorAction.class);
                    AnimatorActionItem item = new AnimatorActionItem(action);
                    // Stored order is used as is, not sorted, so a header appears wherever the
                    // position differs from the previous element.
                    item.setShowPosition(lastAction == null || lastAction.getPosition() != action.getPosition());
                    itemAdapter.add(item);
                    lastAction = action;
                }
            } catch (JsonSyntaxException e) {
                AppLog.warn(TAG, "Invalid JSON array in preference: " + json);
            }
        }
        // The adapter is installed even when the preference is empty, so the list has an adapter
        // in every case.
        setItemAdapter(itemAdapter);
    }

    // Sorts by position and shows the position only on the first item of each group
    private void updateEntryFlags(@NonNull List<AnimatorActionItem> items) {
        // For example, positions 50, 0, 50, 100 sort to 0, 50, 50, 100 and get headers on the
        // first, second and fourth rows.
        Collections.sort(items);
        AnimatorAction lastAction = null;
        for (int i = 0; i < items.size(); i++) {
            AnimatorActionItem item = items.get(i);
            item.setShowPosition(lastAction == null || lastAction.getPosition() != item.getAction().getPosition());
            lastAction = item.getAction();
        }
    }

    @Override
    public void onActionDelete(int index) {
        if (getAdapter() != null) {
            // This works on a copy because the adapter's list is replaced through setItems after
            // sorting.
            List<AnimatorActionItem> newItems = new LinkedList<>();
            newItems.addAll(getAdapter().getAdapterItems());
            // The index is the adapter position from the click that opened the dialog, and removal
            // is by int index, not by object.
            newItems.remove(index);
            updateEntryFlags(newItems);
            setItems(newItems);
            updateEmptyState();
        }
    }

    @Override
    public void onActionSave(@NonNull AnimatorAction action, int index) {
        templateAction = action;
        if (getAdapter() != null) {
            final int count = getAdapter().getAdapterItemCount();
            AnimatorActionItem item = new AnimatorActionItem(action);
            // Edit dialogs pass the clicked position and replace that row. The add flow passes -1
            // and appends, and the re-sort below then moves the new row into place.
            if (index >= 0 && index < count) {
                getAdapter().set(index, item);
            } else {
                getAdapter().add(item);
            }
            List<AnimatorActionItem> newItems = new LinkedList<>();
            newItems.addAll(getAdapter().getAdapterItems());
            updateEntryFlags(newItems);
            setItems(newItems);
            updateEmptyState();
        }
    }

    @Nullable
    @Override
    protected String getHelpUrl() {
        return "https://docs.example/help/animator";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.IdRes.action_add) {
            // A copy is made so the dialog writes into a fresh action and leaves the template
            // untouched until the save callback replaces it.
            AnimatorAction action = new AnimatorAction(templateAction);
            new AnimatorActionDialog.AnimatorActionDialogBuilder(getEditorActivity())
                    .setListener(this)
                    .populate(action, -1)
                    .build()
                    .show();
            return true;
        } else if (item.getItemId() == AppResources.IdRes.action_save) {
            JsonArray animatorArray = new JsonArray();
            if (getAdapter() != null) {
                // Actions are written in current row order, which is position order after any add,
                // edit or delete.
                for (int i = 0; i < getAdapter().getAdapterItemCount(); i++) {
                    AnimatorAction action = getAdapter().getAdapterItem(i).getAction();
                    animatorArray.add(AppContext.getGson().toJsonTree(action));
                }
            }
            applyValue(animatorArray);
            finishEditing();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getEmptyTextResId() {
        return AppResources.StringRes.dialog_animator_empty_list;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getEditorActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return layoutManager;
    }

    @Override
    protected String getPrefName() {
        return "animator_actions";
    }

    @Override
    public boolean onClick(View view, IAdapter<AnimatorActionItem> adapter, AnimatorActionItem item, int position) {
        // The row's own action is passed in, so the dialog edits it in place and the save callback
        // then swaps in a new row for it at this position.
        new AnimatorActionDialog.AnimatorActionDialogBuilder(getEditorActivity())
                .setListener(this)
                .populate(item.getAction(), position)
                .setEdit(true)
                .build()
                .show();
        return true;
    }

    @Override
    public boolean onLongClick(View view, IAdapter<AnimatorActionItem> adapter, AnimatorActionItem item, int position) {
        // Long presses are not consumed.
        return false;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadActions();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuBuilder builder = new MenuBuilder(getEditorActivity(), menu);
        // These ids match the ones handled in onOptionsItemSelected.
        builder.addIconItem(AppResources.IdRes.action_add, AppResources.StringRes.action_add, CommunityMaterial.Icon.cmd_plus);
        builder.addIconItem(AppResources.IdRes.action_save, AppResources.StringRes.action_save, CommunityMaterial.Icon.cmd_check);
    }
}
