/*
 * Shows a child module as a row with its own title and description views, and hides the base title
 * column through setWidth(0). A tap on the value opens the module settings editor, using the
 * preference key as the module id. invalidate() runs the base refresh first and then copies in the
 * current title and description.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;

@SuppressLint("ViewConstructor")
public class ModulePreference extends BasePreference<ModulePreference> implements View.OnClickListener {

    private TextView mTitleView;
    private TextView mDescView;
    private String mDescription = "";

    public ModulePreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        mDescView = findViewById(R.id.module_desc);
        mTitleView = findViewById(R.id.module_title);
        setWidth(0);
    }

    public ModulePreference setDescription2(String description) {
        mDescription = description;
        invalidate();
        return this;
    }

    @Override
    protected View createValueView(Context context) {
        return View.inflate(context, R.layout.kw_preference_module, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getTitle();
    }

    @Override
    protected void onValueAction(int resId) {
        // The preference key doubles as the module id of the editor that is opened.
        createEditorBuilder(ModuleSettingsFragment.class)
                .setModuleId(getKey())
                .open();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        mTitleView.setText(getTitle());
        // Needs setDescription2 for text; the base setDescription writes to a different view.
        mDescView.setText(mDescription);
    }
}
