/*
 * Lists a module's touch events as rows and lets the user add or delete them. createItems builds
 * one TouchEventItem per event and gives it the event's own index. The add action asks the module
 * for a new event and then rebuilds the rows with reloadItems. Deletion turns the selected row ids
 * back into integer indexes and removes those events from the module. Rows carry indexes rather
 * than the events themselves, so rows built before a removal can point at different events after
 * it.
 */
package org.lansaza.lib.editor.settings;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.TouchEventItem;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * The touch page of a module: a row for each of the module's touch events ("internal_events"),
 * which opens the event's page; its add action adds an event, and delete in the selection's menu
 * removes the selected events.
 */
public class EventListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        List<TouchEvent> events = getModule().getTouchEvents();
        // A null list counts as no events, and the page's list is left empty.
        if (events != null) {
            for (TouchEvent event : events) {
                items.add(new TouchEventItem(this, event, event.getIndex()));
            }
        }
        return items;
    }

    @Override
    protected int getEmptyHintRes() {
        return R.string.list_empty_hint_generic;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add icon is added to whatever the superclass already put in the menu; it does not
        // replace those items.
        new MenuBuilder(getEditorActivity(), menu)
                .addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
    }

    /**
     * Add puts a new event (a single tap with no action) after the others and lists it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            getModule().addTouchEvent();
            reloadItems();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    /** The selection's menu deletes the selected events. */
    @Override
    protected void addMenuItems(MenuBuilder menu) {
        // With SHOW_AS_ACTION_IF_ROOM, delete shows as an action only if the bar has room;
        // otherwise Android puts it in the overflow menu.
        menu.addIconItemWithAction(R.id.action_delete, R.string.action_delete, CommunityMaterial.Icon.cmd_delete, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Nothing changes per selection, so delete stays available for any number of selected events.
     */
    @Override
    protected void prepareMenuForSelection(Menu menu, String[] itemIds) {
    }

    /**
     * Removes the events of the rows (a row's key is its event's index), the last first, so that
     * the indexes of the others still hold.
     */
    @Override
    protected void onItemsDeleted(String[] itemIds) {
        super.onItemsDeleted(itemIds);
        // Each id is parsed as an int, so a row id that is not a number throws
        // NumberFormatException here. For example, with ids "3" and "1", sorting gives [1, 3] and
        // the backward loop removes 3 before 1. Removing 1 first would move the old event 3 down
        // to index 2.
        int[] indexes = Arrays.stream(itemIds).mapToInt(Integer::parseInt).sorted().toArray();
        for (int i = indexes.length - 1; i >= 0; i--) {
            getModule().removeTouchEvent(indexes[i]);
        }
    }
}
