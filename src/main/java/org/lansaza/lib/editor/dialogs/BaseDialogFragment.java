/*
 * Abstract base for editor dialogs that read and write one preference of the current module. The
 * target is chosen from the fragment arguments: a preference key plus an animation index, a touch
 * event index or a preference context such as "global", "formula" or "global_formula".
 * getCurrentValue and applyValue check these in the same order, so a value is written back to the
 * place it was read from. Subclasses call applyValue and then finishEditing, which hides the
 * keyboard and pops the fragment. A help menu item appears only when a subclass returns a help
 * URL.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.GlobalsLayerModule;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.MenuBuilder;

public abstract class BaseDialogFragment extends ModuleEditorFragment {

    private final static String LOG_TAG = AppLog.tagFor(BaseDialogFragment.class);

    /**
     * Returns -1 when there are no arguments or the key is absent; callers test for >= 0, so -1
     * means "not an event".
     */
    private int getEventIndex() {
        return getArguments() != null ? getArguments().getInt("org.lansaza.args.editor.EVENT_INDEX", -1) : -1;
    }

    /**
     * Returns null when there are no arguments, and also when the bundle lacks the key; either way
     * both value accessors then do nothing but log.
     */
    private String getPrefKey() {
        if (getArguments() != null) {
            return getArguments().getString("org.lansaza.args.editor.PREF_KEY");
        } else {
            AppLog.warn(LOG_TAG, "Dialog has no preference key set");
        }
        return null;
    }

    private int getAnimationIndex() {
        return getArguments() != null ? getArguments().getInt("org.lansaza.args.editor.ANIMATION_INDEX", -1) : -1;
    }

    /**
     * Copies the key and context into the new editor so that a nested dialog edits the same
     * preference as this one.
     */
    protected EditorBuilder newEditorFragment(Class<? extends BaseDialogFragment> fragmentClass) {
        return getEditorActivity().openFragment(fragmentClass, getModule())
                .putString("org.lansaza.args.editor.PREF_KEY", getPrefKey())
                .putString("org.lansaza.args.editor.PREF_CONTEXT", getPrefContext());
    }

    @Nullable
    protected String getHelpUrl() {
        return null;
    }

    /**
     * Defaults to "normal" only when there is no arguments bundle at all.
     */
    protected String getPrefContext() {
        return getArguments() != null ? getArguments().getString("org.lansaza.args.editor.PREF_CONTEXT") : "normal";
    }

    @CallSuper
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the help URL but still passes the item to super, so the return value comes from
        // the superclass.
        if (item.getItemId() == AppResources.IdRes.action_help) {
            EditorIntents.openUrl(getEditorActivity(), getHelpUrl());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Precedence is animation index, then event index, then preference context, then a plain
     * module string. For example, with animation index 2 and context "formula", the key is read
     * from animation 2's "internal_formulas" object, giving "" if the key is missing there. If
     * that object does not exist, the key is read from the animation object itself.
     */
    protected String getCurrentValue() {
        if (getModule() != null && getPrefKey() != null) {
            if (getAnimationIndex() >= 0) {
                JsonObject animation = getModule().getAnimationObject(getAnimationIndex());
                if (animation != null) {
                    if (getPrefContext().equals("formula")) {
                        JsonObject internals = JsonUtils.getObject(animation, "internal_formulas");
                        if (internals != null) {
                            return JsonUtils.getStringOr(internals, getPrefKey(), "");
                        }
                    }
                    return JsonUtils.getString(animation, getPrefKey());
                }
                return "";
            } else if (getEventIndex() >= 0) {
                JsonObject event = getModule().getTouchEventObject(getEventIndex());
                if (event != null) {
                    return JsonUtils.getString(event, getPrefKey());
                }
                return "";
            } else if (getPrefContext().equals("global") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                GlobalsContext gc = (GlobalsContext) getModule();
                if (gc != null) {
                    Object val = gc.getGlobalValue(getPrefKey());
                    if (val != null) {
                        return val.toString();
                    }
                }
            } else if (getPrefContext().equals("formula")) {
                return getModule().getFormula(getPrefKey());
            } else if (getPrefContext().equals("global_formula") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                return ((GlobalsLayerModule) getModule()).getGlobalFormula(getPrefKey());
            }
            return getModule().getString(getPrefKey());
        }
        // Null means the dialog lacks either a module or a preference key.
        AppLog.warn(LOG_TAG, "Dialog not bound to a Key or BasePrefFragment, unable to get data!");
        return null;
    }

    protected void setKeyboardVisible(boolean visible) {
        if (getActivity() != null) {
            // Acts only on the view that currently has focus; with nothing focused, the call has
            // no effect.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (visible) {
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    imm.showSoftInput(view, 1);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Branches mirror getCurrentValue so that a written value lands where it will be read back.
     */
    protected void applyValue(Object val) {
        if (getModule() != null && getPrefKey() != null) {
            if (getAnimationIndex() >= 0) {
                if (getPrefContext().equals("formula")) {
                    JsonObject animation = getModule().getAnimationObject(getAnimationIndex());
                    // Reads the existing internal formulas, adds or overwrites one key, and writes
                    // the whole object back, which keeps the other formula keys. A new object is
                    // used when none exists yet.
                    JsonObject internals = JsonUtils.getObject(animation, "internal_formulas");
                    if (internals == null) {
                        internals = new JsonObject();
                    }
                    // String.valueOf turns a null value into the text "null".
                    internals.addProperty(getPrefKey(), String.valueOf(val));
                    getModule().setAnimationValue(getAnimationIndex(), "internal_formulas", internals);
                } else {
                    getModule().setAnimationValue(getAnimationIndex(), getPrefKey(), val);
                }
            } else if (getEventIndex() >= 0) {
                getModule().setTouchEventValue(getEventIndex(), getPrefKey(), val);
            } else if (getPrefContext().equals("global") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                ((GlobalsLayerModule) getModule()).setGlobalValue(getPrefKey(), val);
            } else if (getPrefContext().equals("formula")) {
                getModule().setFormula(getPrefKey(), String.valueOf(val));
            } else if (getPrefContext().equals("global_formula") && GlobalsLayerModule.class.isAssignableFrom(getModule().getClass())) {
                ((GlobalsLayerModule) getModule()).setGlobalFormula(getPrefKey(), String.valueOf(val));
            } else {
                getModule().setValue(getPrefKey(), val);
            }
        } else {
            AppLog.warn(LOG_TAG, "Dialog not bound to a RenderModule, unable to set data!");
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getHelpUrl() != null) {
            // Without this call the options menu callbacks below are not invoked for this
            // fragment.
            setHasOptionsMenu(true);
        }
    }

    @CallSuper
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getHelpUrl() != null) {
            new MenuBuilder(getEditorActivity(), menu)
                    .addIconItem(
                            AppResources.IdRes.action_help,
                            AppResources.StringRes.action_help,
                            CommunityMaterial.Icon.cmd_help);
        }
    }

    protected void finishEditing() {
        // Hides the keyboard before popping, while the focused view of this dialog can still
        // supply a window token.
        setKeyboardVisible(false);
        getEditorActivity().popFragment(null);
    }

}
