/*
 * Keeps a lazily parsed cache of the globals stored as JSON under GLOBALS_LIST, ordered by each
 * global's index and rebuilt on first access after that setting changes. Keys are trimmed and
 * lowercased both when stored and when looked up, so "Color " and "color" name the same global.
 * Lookups that miss here continue through the KContext's globals. Writes update the live
 * GlobalVar, patch the stored JSON in place, and then tell the module tree and the KContext
 * listener.
 */
package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;

/**
 * A layer holding global variables, stored as a JSON object (key to global) under
 * {@link #GLOBALS_LIST}. Children and formulas below it read them through
 * {@link KContext#getGlobals()}.
 */
public abstract class GlobalsLayerModule extends LayerModule implements GlobalsContext {

    public static final String GLOBALS_LIST = "globals_list";

    // No initializers: children built in the super constructor may already read the globals,
    // and an initializer would run afterwards and drop what they loaded.
    private Map<String, GlobalVar> globals;
    /**
     * False marks the cache stale; onDataChanged clears it and the next loadGlobals call reparses.
     */
    private boolean globalsLoaded;

    public GlobalsLayerModule(KContext context, RenderModule parent, JsonObject settings) {
        super(context, parent, settings);
    }

    /**
     * " MyVar " becomes "myvar"; Locale.ROOT makes lowercasing the same whatever the device
     * locale, so keys with an "I" match on every device.
     */
    private static String normalize(String key) {
        return key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Parses the stored globals when they changed, sorted by their index.
     */
    private synchronized Map<String, GlobalVar> loadGlobals() {
        // Created here rather than in an initializer for the reason given on the fields.
        if (globals == null) {
            globals = new LinkedHashMap<>();
        }
        if (!globalsLoaded) {
            // The flag is set before parsing, and the lock is reentrant, so a global's
            // initExpressions that calls back in gets the map as it stands (empty until the sort
            // below) instead of starting another parse.
            globalsLoaded = true;
            globals.clear();
            JsonObject list = hasPreference(GLOBALS_LIST) ? getJsonObject(GLOBALS_LIST) : null;
            if (list != null) {
                List<GlobalVar> vars = new ArrayList<>();
                for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
                    // Entries whose value is not a JSON object are ignored.
                    if (!entry.getValue().isJsonObject()) {
                        continue;
                    }
                    // Keys are normalized before building, so two JSON keys differing only in case
                    // or spaces collapse: the one later in index order overwrites the other in the
                    // map below.
                    GlobalVar var = GlobalVar.fromJson(normalize(entry.getKey()), entry.getValue().getAsJsonObject());
                    // Entries fromJson cannot build are left out.
                    if (var != null) {
                        var.initExpressions(this);
                        vars.add(var);
                    }
                }
                // Sorting by index makes the LinkedHashMap, and so getGlobalVars, follow editor
                // order whatever the JSON key order; equal indexes keep JSON order because the
                // sort is stable.
                Collections.sort(vars, (a, b) -> Integer.compare(a.getIndex(), b.getIndex()));
                for (GlobalVar var : vars) {
                    globals.put(var.getKey(), var);
                }
            }
        }
        return globals;
    }

    @Override
    protected boolean onDataChanged(String key) {
        if (GLOBALS_LIST.equals(key)) {
            synchronized (this) {
                // Only the flag changes under the lock; the reparse waits for the next access.
                globalsLoaded = false;
            }
            // The used flags are marked dirty so what the layer depends on is recomputed from the
            // new globals.
            markUsedFlagsAsDirty();
            return true;
        }
        return super.onDataChanged(key);
    }

    @Override
    protected void onGetResources(List<KFile> refs, boolean includeExtra) {
        super.onGetResources(refs, includeExtra);
        // Calling loadGlobals here also triggers a reparse if the list changed since the last
        // access.
        for (GlobalVar var : loadGlobals().values()) {
            var.collectResources(refs);
        }
    }

    @Nullable
    @Override
    public GlobalVar getGlobalVar(@NonNull String key) {
        return loadGlobals().get(normalize(key));
    }

    @Nullable
    @Override
    public GlobalVar findVar(@NonNull String key) {
        GlobalVar var = getGlobalVar(key);
        if (var == null) {
            GlobalsContext parent = getParentGlobals();
            // The root's context hands back the root itself: it has no parent to ask.
            if (parent != null && parent != this) {
                return parent.findVar(key);
            }
        }
        return var;
    }

    @Override
    public boolean hasGlobal(@NonNull String key) {
        return getGlobalVar(key) != null;
    }

    @NonNull
    @Override
    public GlobalVar[] getGlobalVars() {
        // The array is a new copy in editor order; changing it does not touch the cache.
        return loadGlobals().values().toArray(new GlobalVar[0]);
    }

    @Nullable
    @Override
    public Object getGlobalValue(@NonNull String key) {
        GlobalVar var = getGlobalVar(key);
        return var != null ? var.resolveValue(this) : null;
    }

    @Nullable
    @Override
    public Object getGlobalRawValue(@NonNull String key) {
        GlobalVar var = getGlobalVar(key);
        // The raw value comes from resolveDisplayValue, not from the stored JSON directly.
        return var != null ? var.resolveDisplayValue(this) : null;
    }

    @Override
    public void setGlobalValue(@NonNull String key, @Nullable Object value) {
        String name = normalize(key);
        GlobalVar var = getGlobalVar(name);
        // Nothing is stored or announced when the global is unknown or updateValue reports no
        // change.
        if (var == null || !var.updateValue(this, value)) {
            return;
        }
        // The stored JSON gets the new value without reloading the globals, so the others keep
        // their state.
        JsonObject list = getJsonObject(GLOBALS_LIST);
        if (list != null) {
            for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
                if (normalize(entry.getKey()).equals(name)) {
                    // The entry is replaced by the global serialized with its own index, so editor
                    // order survives; only the first key that normalizes to the name is updated.
                    entry.setValue(var.toJson(var.getIndex()));
                    break;
                }
            }
        }
        // The module tree is told first, then the KContext listener.
        onGlobalChanged(name);
        notifyGlobalListener(name);
    }

    /**
     * @return the formula that computes the global, empty when it has none or does not exist
     */
    @NonNull
    public String getGlobalFormula(@NonNull String key) {
        GlobalVar var = getGlobalVar(key);
        return var != null ? var.getGlobalFormula() : "";
    }

    /**
     * Stores the formula that computes the global, and reloads the globals.
     */
    public void setGlobalFormula(@NonNull String key, @Nullable String formula) {
        String name = normalize(key);
        JsonObject list = getJsonObject(GLOBALS_LIST);
        if (list == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : list.entrySet()) {
            if (normalize(entry.getKey()).equals(name) && entry.getValue().isJsonObject()) {
                JsonObject json = entry.getValue().getAsJsonObject();
                // A null or empty formula removes the property instead of storing an empty string.
                if (formula == null || formula.isEmpty()) {
                    json.remove(GlobalVar.KEY_GLOBAL_FORMULA);
                } else {
                    json.addProperty(GlobalVar.KEY_GLOBAL_FORMULA, formula);
                }
                // Unlike setGlobalValue, the whole list is written back through setValue.
                setValue(GLOBALS_LIST, list);
                onGlobalChanged(name);
                notifyGlobalListener(name);
                // Only the first matching object entry changes; an unknown key changes nothing and
                // tells no one.
                return;
            }
        }
    }

    private void notifyGlobalListener(String key) {
        // The context holding the preset (editor, wallpaper, notification) hears of the change.
        KContext kContext = getKContext();
        // Contexts that do not implement the listener are simply not told.
        if (kContext instanceof GlobalChangeListener) {
            ((GlobalChangeListener) kContext).onGlobalChanged(this, key);
        }
    }

    @NonNull
    @Override
    public String getDisplayName(@NonNull String key) {
        GlobalVar var = findVar(key);
        // findVar is used, so a title from a parent holder counts; with no title the key is
        // returned as passed, not normalized.
        return var != null && !var.getTitle().isEmpty() ? var.getTitle() : key;
    }

    @NonNull
    @Override
    public UpdateFlags getGlobalUpdateFlags(@NonNull String key) {
        // A fresh object is returned on each call, so callers can merge into it; an unknown key
        // anywhere in the chain gives empty flags.
        UpdateFlags flags = new UpdateFlags();
        GlobalVar var = findVar(key);
        if (var != null) {
            flags.merge(var.getUpdateFlags());
        }
        return flags;
    }

    @NonNull
    @Override
    public FeatureFlags getGlobalFeatureFlags(@NonNull String key) {
        FeatureFlags flags = new FeatureFlags();
        GlobalVar var = findVar(key);
        if (var != null) {
            flags.merge(var.getFeatureFlags());
        }
        return flags;
    }

    @Nullable
    @Override
    public GlobalsContext getParentGlobals() {
        // The context of a layer is its parent layer, or the preset context for the root.
        return getKContext().getGlobals();
    }
}
