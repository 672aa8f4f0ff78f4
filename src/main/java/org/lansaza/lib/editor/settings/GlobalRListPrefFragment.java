/*
 * Shows a layer's globals as editable rows and adds new ones. The rows read and write the globals
 * themselves rather than ordinary preferences. getStringPref and getFloatPref fetch a global's raw
 * value by its key, and setPrefValue sends every key except the globals list to setGlobalValue.
 * Only the whole list, under GLOBALS_LIST, goes through the base preference path, and onVarCreated
 * uses that path to store a new global before rebuilding the rows.
 */
package org.lansaza.lib.editor.settings;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.dialogs.GlobalVarDialog;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.GlobalVarItem;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.utils.MenuBuilder;

/**
 * The globals page of a layer: a row for each of the layer's globals, whose rows read and write
 * the globals' values; its add action creates a global through {@link GlobalVarDialog}.
 */
public class GlobalRListPrefFragment extends BaseRListPrefFragment implements GlobalVarDialog.Callback {

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        // Any module that is not a GlobalsLayerModule gives an empty page.
        if (getModule() instanceof GlobalsLayerModule) {
            for (GlobalVar globalVar : ((GlobalsLayerModule) getModule()).getGlobalVars()) {
                items.add(new GlobalVarItem(this, globalVar));
            }
        }
        return items;
    }

    /**
     * A global was picked in one of the page's rows: the rows are made again.
     */
    public void selectGlobal(@NonNull String global) {
        reloadItems();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        new MenuBuilder(getEditorActivity(), menu)
                .addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            new GlobalVarDialog(getEditorActivity(), this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the global made in the dialog to the layer, after the others (one of the same key is
     * replaced), and lists it.
     */
    @Override
    public void onVarCreated(@NonNull GlobalVar globalVar) {
        JsonObject stored = getModule().getJsonObject(GlobalsLayerModule.GLOBALS_LIST);
        // The stored object is deep-copied, so the new list goes to setPrefValue as a separate
        // value and the stored object is not changed in place. A missing list starts from an empty
        // object.
        JsonObject list = stored != null ? stored.deepCopy() : new JsonObject();
        // The new global's position is the list size before it is added. For example, with three
        // globals stored, the new one gets 3.
        list.add(globalVar.getKey(), globalVar.toJson(list.size()));
        setPrefValue(GlobalsLayerModule.GLOBALS_LIST, list);
        reloadItems();
    }

    /** A row's value is the value of its global. */
    @Override
    public String getStringPref(String key) {
        // The cast has no check, so this page expects a GlobalsLayerModule. A global with no value
        // reads as an empty string.
        Object value = ((GlobalsLayerModule) getModule()).getGlobalRawValue(key);
        return value != null ? value.toString() : "";
    }

    @Override
    public float getFloatPref(String key) {
        // Any value that Float.parseFloat rejects reads as 0. For example, "abc" and "" both give
        // 0, while "2.5" gives 2.5.
        try {
            return Float.parseFloat(getStringPref(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public boolean setPrefValue(String key, Object value) {
        // Only the list key reaches the module's stored preferences. Every other key is treated as
        // the key of a single global.
        if (GlobalsLayerModule.GLOBALS_LIST.equals(key)) {
            return super.setPrefValue(key, value);
        }
        ((GlobalsLayerModule) getModule()).setGlobalValue(key, value);
        return true;
    }
}
