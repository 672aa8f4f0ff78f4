/*
 * Lets the user pick a global variable and stores that global's key as this preference's string
 * value. A tap on the value collects the globals from the module's context, or from the root
 * module's context when mUseRootContext is set. It keeps only globals whose type is in globalTypes
 * and lists their titles; the chosen index is mapped back to that global's key. When nothing
 * matches, a message dialog is shown instead. invalidate() keeps the value text in step with the
 * stored string.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.EnumSet;

import org.lansaza.lib.KContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;

@SuppressLint("ViewConstructor")
public final class GlobalsPreference extends BasePreference<GlobalsPreference> {

    private TextView mValueView;
    /**
     * Starts empty, so no global matches until setGlobalTypes is called.
     */
    private EnumSet<GlobalType> globalTypes = EnumSet.noneOf(GlobalType.class);
    private boolean mUseRootContext = false;

    public GlobalsPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        mValueView = findViewById(R.id.value);
    }

    public GlobalsPreference setGlobalTypes(EnumSet<GlobalType> globalTypes) {
        this.globalTypes = globalTypes;
        return this;
    }

    public GlobalsPreference setUseRootContext(boolean root) {
        mUseRootContext = root;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getStringValue();
    }

    private void   onGlobalSelected(ArrayList<String> array, DialogInterface dialog, int which) {
        // which indexes the keys list, which was built in the same order as the titles shown.
        setValue(array.get(which));
    }

    @Override
    protected void onValueAction(int resId) {
        showGlobalsDialog();
    }

    private void showGlobalsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        KContext kContext = getKContext();
        // Falls back to the current context when it is not a RenderModule or has no root.
        if (mUseRootContext && kContext instanceof RenderModule) {
            RenderModule rootModule = ((RenderModule) kContext).getRoot();
            if (rootModule != null) {
                kContext = rootModule.getKContext();
            }
        }
        GlobalsContext globalsContext = kContext.getGlobals();
        // A null globals context yields an empty list, which leads to the no-globals message.
        GlobalVar[] vars = globalsContext != null ? globalsContext.getGlobalVars() : new GlobalVar[0];

        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        for (GlobalVar var : vars) {
            if (globalTypes.contains(var.getType())) {
                items.add(var.getTitle());
                keys.add(var.getKey());
            }
        }
        if (items.size() > 0) {
            builder
                    .setTitle(getTitle())
                    .setItems(items.toArray(new CharSequence[items.size()]), (dialog, which) -> onGlobalSelected(keys, dialog, which))
                    .show();
        } else {
            builder
                    .setTitle(getTitle())
                    .setMessage(R.string.dialog_globals_none)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void invalidate() {
        // The text is set before the base refresh so the row shows the current value.
        mValueView.setText(getDisplayValue());
        super.invalidate();
    }
}
