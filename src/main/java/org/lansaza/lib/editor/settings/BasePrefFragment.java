/*
 * Shared base for settings fragments that read and write values of the module being edited. Most
 * accessors forward a string key straight to getModule(), so they require a module to be set. The
 * fragment also listens for data changes on the module. It registers while updates are enabled and
 * unregisters when they are disabled, and it re-evaluates this whenever the preset state changes.
 * getGlobalsOfType collects globals of one type and gives nested ones path-like titles built from
 * their parents.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KContext;
import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.EditorPresetState;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

public abstract class BasePrefFragment extends ModuleEditorFragment implements RenderModule.DataChangeListener {

    public KContext getKContext2() {
        return getKContext();
    }

    /**
     * Values can be changed unless the module sits in a locked (read only) Komponent.
     */
    public boolean canEdit() {
        return !isRootVisible();
    }

    public float getFloatPref(String key) {
        return getModule().getFloat(key);
    }

    public <T extends Enum<T>> EnumSet<T> getEnumSetPref(Class<T> en, String key) {
        return getModule().getEnumSet(en, key);
    }

    public EditorBuilder findSettingsItem(final Class<? extends ModuleEditorFragment> cls) {
        return getEditorActivity().openFragment(cls, getModule());
    }

    public <T  extends Enum<T>> T getEnumPref(Class<T> en, String key) {
        return getModule().getEnum(en, key);
    }

    public int getColorPref(String key, int defaultValue) {
        // Reads the raw string value for the key, then has the module turn it into a colour,
        // falling back to defaultValue.
        return getModule().getColor(getStringPref(key), defaultValue);
    }

    public String getGlobalName2(final String name) {
        return getModule().getGlobalName(name);
    }

    public boolean isToggleEnabled2(String key, int flag) {
        return getModule().isToggleEnabled(key, flag);
    }

    protected void toggleValue(String key, int flag) {
        // Reads the current state of the flag and writes back its negation, so each call flips
        // that one flag.
        getModule().setToggle(key, flag, !isToggleEnabled2(key, flag));
    }

    public String getStringPref(String key) {
        return getModule().getString(key);
    }

    public boolean setPrefValue(String key, Object value) {
        return getModule().setValue(key, value);
    }

    public void setGlobalValue(String key, String value) {
        getModule().setGlobal(key, value);
    }

    protected final String getPrefKey() {
        // Without arguments the key is the empty string.
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_KEY");
        } else {
            return "";
        }
    }

    public GlobalVar[] getGlobalsOfType(final GlobalType t) {
        ArrayList<GlobalVar> builder = new ArrayList<>();
        GlobalsContext globals = getKContext().getGlobals();
        if (globals != null) {
            for (GlobalVar g : globals.getGlobalVars()) {
                // Only valid globals whose type equals t are collected; everything else is
                // skipped.
                if (g.isValid() && g.getType().equals(t)) {
                    if (g.getKey().contains("/")) {
                        // Prefix the title with the titles of the parent globals
                        StringBuilder name = new StringBuilder(g.getTitle());
                        // For key "a/b", keys is ["a","b"] and only "a" is looked up, giving the
                        // title "A-title/B-title". The last segment is the global itself. A parent
                        // that is not found adds nothing.
                        String[] keys = StringUtils.split(g.getKey(), '/');
                        for (int level = 0; level < keys.length - 1; level++) {
                            GlobalVar gp = globals.getGlobal(keys[level]);
                            if (gp != null) {
                                name.insert(0, gp.getTitle() + "/");
                            }
                        }
                        // The renamed entry is built from g through its Builder with the joined
                        // title.
                        GlobalVar.Builder gb = new GlobalVar.Builder(g);
                        gb.setTitle(name.toString());
                        builder.add(gb.build());
                    } else {
                        builder.add(g);
                    }
                }
            }
        }
        // The result is an empty array when there are no globals or none match.
        return builder.toArray(new GlobalVar[0]);
    }

    @Override
    protected void setUpdatesEnabled(boolean enabled) {
        super.setUpdatesEnabled(enabled);
        // With no module, only the superclass update state changes and no listener is added or
        // removed.
        if (getModule() != null) {
            if (enabled) {
                getModule().addOnDataChangeListener(this);
            } else {
                getModule().removeOnDataChangeListener(this);
            }
        }
    }

    @CallSuper
    @Override
    protected void onPresetStateChanged(@NonNull EditorPresetState state) {
        super.onPresetStateChanged(state);
        // After any preset state change, updates are enabled only if the fragment is currently
        // resumed, which also attaches or detaches the module listener.
        setUpdatesEnabled(isResumed());
    }
}
