/*
 * Shows the children of the current layer module as a list that can be selected and dragged, and
 * routes list and menu actions to that layer and to the shared ClipManager clipboard. createItems
 * wraps each child of a LayerModule in a RenderModuleItem, and most actions turn the selected item
 * ids back into modules through modulesFromIds. Changes to the layer's children, such as a paste
 * or a move, are announced through ContentUpdater with the MODULES flag. Adding a module does not
 * insert anything here: it opens ModuleSelectFragment with the target index. The base-class
 * switches turn reorder, duplicate and rename off, while drag, selection and the item menu stay
 * on.
 */
package org.lansaza.lib.editor.settings;

import android.content.Intent;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.R;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.editor.ModuleMassEditFragment;
import org.lansaza.lib.editor.dialogs.ModuleSelectFragment;
import org.lansaza.lib.editor.dialogs.ReplaceTextDialog;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.RenderModuleItem;
import org.lansaza.lib.render.ClipManager;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.PermissionDialogs;

public class ModuleRListPrefFragment extends BaseRListPrefFragment {

    private static final String TAG = AppLog.tagFor(ModuleRListPrefFragment.class);

    /**
     * The result keeps the order of itemIds. An id whose item is not found is dropped, so the
     * array can be shorter than the input, or empty. The cast relies on every item in this list
     * being a RenderModuleItem, which holds because createItems builds nothing else.
     */
    private RenderModule[] modulesFromIds(String[] itemIds) {
        List<RenderModule> renderModules = new ArrayList<>();
        for (String itemId : itemIds) {
            RenderModuleItem item = (RenderModuleItem) findItem(itemId);
            if (item != null) {
                renderModules.add(item.getRenderModule());
            }
        }
        return renderModules.toArray(new RenderModule[]{});
    }

    @Override
    protected boolean isSingleSelection(@NonNull String[] itemIds) {
        // Only exactly one id counts as a single selection, so an empty selection does not.
        return itemIds.length == 1;
    }

    @Override
    protected boolean isReorderEnabled() {
        return false;
    }

    @Override
    protected boolean isDuplicateEnabled() {
        return false;
    }

    @Override
    protected boolean isRenameEnabled() {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // The options-menu add passes -1 rather than a position after a selected item; the
            // picker fragment decides what that index means.
            addModuleAt(-1);
            return true;
        } else if (id == R.id.action_paste) {
            try {
                // The cast relies on the current module being a LayerModule, the only case in
                // which onCreateOptionsMenu adds this paste item.
                ClipManager.getInstance(getEditorActivity()).pasteModules((LayerModule) getModule());
                // The menu is rebuilt so that onPrepareOptionsMenu reads the clipboard's clip type
                // again after the paste.
                getEditorActivity().invalidateOptionsMenu();
                ContentUpdater.getInstance().publishContent(UpdateFlags.MODULES);
                // After other views are notified, the list is refreshed and reloaded so the pasted
                // children appear as rows.
                refreshItems(false);
                reloadItems();
            } catch (ClipManager.ClipException me) {
                AppLog.errorWithCause(TAG, "Unable to paste ClipBoard", me);
                EditorIntents.showError(getActivity(), me);
            }
        }
        // The add branch returns early, while the paste branch and every other item go on to the
        // base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ClipManager.ClipType clipType = ClipManager.getInstance(getEditorActivity()).getClipType();
        if (menu.findItem(R.id.action_paste) != null) {
            // This options-menu paste shows only when the clipboard holds whole modules. Pasting
            // properties onto a selection uses the selection menu instead, in
            // prepareMenuForSelection.
            menu.findItem(R.id.action_paste).setVisible(clipType == ClipManager.ClipType.KUSTOM_MODULES);
        }
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> list = new ArrayList<>();
        // A module that is not a LayerModule has no children here, so the list stays empty.
        if (getModule() instanceof LayerModule) {
            RenderModule[] modules = ((LayerModule) getModule()).getModules();
            for (RenderModule module : modules) {
                list.add(new RenderModuleItem(this, module));
            }
        }
        return list;
    }

    @Override
    protected boolean onMenuAction(int menuId, String[] itemIds) {
        // Every menuId, including unmatched ones, ends in a true return, so the base class treats
        // each action as handled.
        if (menuId == R.id.action_mass_move) {
            // The selected ids are passed to the mass edit screen as a string array under the
            // MODULE_IDS argument key.
            getEditorActivity().openFragment(ModuleMassEditFragment.class, getModule())
                    .putStringArray("org.lansaza.args.editor.MODULE_IDS", itemIds)
                    .open();
        } else if (menuId == R.id.action_share && isRootVisible()) {
            PermissionDialogs.showExportNotAllowed(getEditorActivity());
        } else if (menuId == R.id.action_share) {
            Intent shareIntent = ClipManager.getInstance(getEditorActivity()).createShareIntent(modulesFromIds(itemIds));
            // When ClipManager returns no intent, no chooser is started.
            if (shareIntent != null) {
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.action_share)));
            }
        } else if (menuId == R.id.action_add) {
            // Insertion goes after the first resolved module. For example, a selected module at
            // index 2 opens the picker with index 3. At least one id must resolve, because
            // modules[0] is read.
            RenderModule[] modules = modulesFromIds(itemIds);
            int moduleIndex = ((LayerModule)getModule()).indexOf(modules[0]);
            addModuleAt(moduleIndex + 1);
        } else if (menuId == R.id.action_replace) {
            // The modules are resolved before the dialog opens, so the callback works on the
            // selection as it was at that moment, not on the selection when the user confirms.
            final RenderModule[] modules = modulesFromIds(itemIds);
            new ReplaceTextDialog.ReplaceTextDialogBuilder(getEditorActivity())
                    .setHint(R.string.dialog_replace_recursive)
                    .setCallback((search, replace, options) -> searchAndReplaceInModules(modules, search, replace, options))
                    .build()
                    .show();
        } else if (menuId == R.id.action_paste) {
            try {
                // Properties on the clipboard are applied to every selected module.
                ClipManager.getInstance(getEditorActivity()).pasteProperties(modulesFromIds(itemIds));
            } catch (ClipManager.ClipException e) {
                AppLog.errorWithCause(TAG, "Unable to paste ClipBoard", e);
                EditorIntents.showError(getActivity(), e);
            } finally {
                // The finally block shows the pasted message in both cases, including after an
                // error has already been shown.
                EditorIntents.showMessage(getActivity(), R.string.action_pasted);
            }
        }
        return true;
    }

    /**
     * Adds up the counts returned by each module's searchAndReplace. For example, counts of 3 and
     * 2 produce the message suffix "[5]". Locale.US makes the number format independent of the
     * device locale.
     */
    private void searchAndReplaceInModules(final RenderModule[] modules, String search, String replace, EnumSet flags) {
        int replaceCount = 0;
        for (RenderModule m : modules) {
            replaceCount += m.searchAndReplace(search, replace, flags);
        }
        EditorIntents.showMessage(getEditorActivity(), String.format(Locale.US, "%s [%d]", getString(R.string.action_replaced), replaceCount));
    }

    @Override
    protected void copyItems(String[] itemIds, boolean cut) {
        RenderModule[] modules = modulesFromIds(itemIds);
        try {
            // Cut mode is set on the shared ClipManager before copyModules runs, so the copy is
            // recorded as a cut or a plain copy.
            ClipManager.getInstance(getEditorActivity())
                    .setCutMode(cut)
                    .copyModules(modules);
        } catch (ClipManager.ClipException e) {
            AppLog.errorWithCause(TAG, "Unable to create ClipBoard", e);
            EditorIntents.showError(getActivity(), e);
        } finally {
            EditorIntents.showMessage(getActivity(), R.string.action_copied);
        }
        // The options menu is rebuilt so its paste item can appear once the clipboard holds
        // modules.
        getEditorActivity().invalidateOptionsMenu();
    }

    @Override
    protected void addMenuItems(MenuBuilder menu) {
        // These entries form the selection menu. The visibility of mass move and paste is adjusted
        // per selection in prepareMenuForSelection.
        menu.addIconItem(R.id.action_mass_move, R.string.editor_common_mass_edit, CommunityMaterial.Icon.cmd_cursor_move);
        menu.addIconItem(R.id.action_paste, R.string.action_paste, CommunityMaterial.Icon.cmd_content_paste);
        menu.addIconItemWithAction(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.addIconItemWithAction(R.id.action_share, R.string.action_share, CommunityMaterial.Icon.cmd_share_variant, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.addIconItemWithAction(R.id.action_replace, R.string.action_replace, CommunityMaterial.Icon.cmd_find_replace, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.addMenuItems(menu);
    }

    @Override
    protected void onItemMoved(int fromPosition, int toPosition) {
        // The base class moves the row first, then the layer's children are moved by the same
        // positions. This works because createItems builds one row per child, in getModules order,
        // so list positions match child indices.
        super.onItemMoved(fromPosition, toPosition);
        ((LayerModule) getModule()).moveModule(fromPosition, toPosition);
        ContentUpdater.getInstance().publishContent(UpdateFlags.MODULES);
    }

    @Override
    protected void renameItem(String itemId) {
        final BaseSettingItem item = findItem(itemId);
        // An id with no matching item ends the rename silently.
        if (item == null) {
            return;
        }
        final RenderModule renderModule = ((RenderModuleItem) item).getRenderModule();
        // The dialog is prefilled with the current title and takes 1 to 60 characters. The entered
        // text is trimmed before setTitle, and refreshItem then redraws only this row.
        new MaterialDialog.Builder(getEditorActivity())
                .title(R.string.action_rename)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(1, 60)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .input(renderModule.getTitle(), renderModule.getTitle(), false, (dialog, text) -> {
                    renderModule.setTitle(text.toString().trim());
                    refreshItem(item);
                }).show();
    }

    @Override
    protected void onItemsDeleted(String[] itemIds) {
        // After the base class handles the rows, each module that can be resolved is removed from
        // the layer.
        super.onItemsDeleted(itemIds);
        for (RenderModule module : modulesFromIds(itemIds)) {
            ((LayerModule) getModule()).removeModule(module);
        }
    }

    @Override
    protected void prepareMenuForSelection(Menu menu, String[] itemIds) {
        super.prepareMenuForSelection(menu, itemIds);
        // Mass move is offered only inside the root layer, and only when more than one item is
        // selected.
        menu.findItem(R.id.action_mass_move).setVisible(getModule() instanceof RootLayerModule && itemIds.length > 1);
        ClipManager.ClipType clipType = ClipManager.getInstance(getEditorActivity()).getClipType();
        // Inside a selection, paste means pasting copied properties, so it shows only for the
        // KUSTOM_PROPERTIES clip type.
        menu.findItem(R.id.action_paste).setVisible(clipType == ClipManager.ClipType.KUSTOM_PROPERTIES);
    }

    @Override
    protected void onItemsOpened(@NonNull String[] itemIds) {
        super.onItemsOpened(itemIds);
        // With no selection, the fragment's own module is selected in the editor instead.
        if (itemIds.length > 0) {
            getEditorActivity().selectModules(modulesFromIds(itemIds));
        } else {
            getEditorActivity().selectModules(new RenderModule[]{getModule()});
        }

    }

    @Override
    protected boolean isDragEnabled() {
        return true;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add and paste are added to the options menu only when the current module can hold
        // children.
        if (getModule() instanceof LayerModule) {
            MenuBuilder m = new MenuBuilder(getEditorActivity(), menu);
            m.addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
            m.addIconItem(R.id.action_paste, R.string.action_paste, CommunityMaterial.Icon.cmd_content_paste);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void addModuleAt(int index) {
        if (getModule() instanceof RootLayerModule) {
            RootLayerModule root = (RootLayerModule) getModule();
            // Blocks adding once the root already holds maxRootModules or more children. For
            // example, with a maximum of 50, a count of 50 is blocked and 49 is allowed. Only the
            // root layer is limited.
            if (root.getModuleCount() > AppContext.getInstance().maxRootModules() - 1) {
                DialogHelper.create(getActivity())
                        .setMessage("Warning")
                        .setTitleRes(R.string.error_root_layer_full)
                        .build();
                return;
            }
        }
        // The module is actually inserted by the picker fragment, which receives the target index
        // under MODULE_INDEX.
        getEditorActivity()
                .openFragment(ModuleSelectFragment.class, getModule())
                .putInt("org.lansaza.args.editor.MODULE_INDEX", index)
                .open();
    }
}
