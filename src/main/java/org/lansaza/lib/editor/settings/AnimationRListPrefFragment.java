/*
 * Lists a module's animations as rows, one AnimationPlayItem for each entry of the module's
 * animation array, built with an AnimationModule over that entry and its index. The add action
 * appends a new AnimationModule to the module and rebuilds the rows from it. Rows can be selected,
 * and the selection menu has only a delete action. Deleting parses the selected keys back to
 * indexes, removes those animations from the module, and lets the base page drop the keys from the
 * selection before it reloads the list.
 */
package org.lansaza.lib.editor.settings;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.AnimationPlayItem;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * The animations page of a module: a row for each animation in its "internal_animations", which
 * opens that animation's editor; its add action appends a new animation, and selected rows can be
 * deleted.
 */
public class AnimationRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        JsonArray animations = getModule().getAnimations();
        // A null array ends the loop before any row is made, so the page shows its empty hint.
        for (int i = 0; animations != null && i < animations.size(); i++) {
            // The loop index is given to the row along with its module, so row i always stands for
            // entry i of the array as it was when the list was built.
            items.add(new AnimationPlayItem(this,
                    new AnimationModule(getKContext(), getModule().getAnimationObject(i)), i));
        }
        return items;
    }

    @Override
    protected int getEmptyHintRes() {
        // The shared generic hint is shown in place of the list while no animation exists.
        return R.string.list_empty_hint_generic;
    }

    @Override
    protected boolean isSelectionEnabled() {
        // Selection and its menu are both switched on, so the check boxes open the delete menu.
        return true;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The base options menu is built first, then the plus action is added to the same menu.
        new MenuBuilder(getEditorActivity(), menu)
                .addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
    }

    /**
     * The add action appends a new animation (disabled until its type is picked) and lists it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            getModule().addAnimation(new AnimationModule(getKContext(), null));
            // The new animation gets a row only because the whole list is rebuilt here.
            reloadItems();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The selection's menu only deletes. */
    @Override
    protected void addMenuItems(MenuBuilder menu) {
        // The base items are not added here, so rename, copy and cut never appear in this page's
        // selection menu.
        menu.addIconItemWithAction(R.id.action_delete, R.string.action_delete, CommunityMaterial.Icon.cmd_delete,
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Left empty because the base version looks up the rename item, which this menu never adds.
     */
    @Override
    protected void prepareMenuForSelection(Menu menu, String[] itemIds) {
    }

    /**
     * Removes the animations of the selected rows (a row's key is its animation's index), the
     * last first, so that the indexes of the others still hold.
     */
    @Override
    protected void onItemsDeleted(String[] itemIds) {
        // The keys must parse as decimal integers; any other key throws here before anything is
        // removed.
        int[] indexes = new int[itemIds.length];
        for (int i = 0; i < itemIds.length; i++) {
            indexes[i] = Integer.parseInt(itemIds[i]);
        }
        // Sorting and then walking from the end removes higher indexes first. For example, keys
        // "0", "2" and "1" sort to [0, 1, 2], and the loop removes 2, then 1, then 0, so no
        // removal moves an index that is still waiting.
        Arrays.sort(indexes);
        for (int i = indexes.length - 1; i >= 0; i--) {
            getModule().removeAnimation(indexes[i]);
        }
        // Only after the module has changed are the keys dropped from the selection; the caller
        // reloads the rows afterwards.
        super.onItemsDeleted(itemIds);
    }
}
