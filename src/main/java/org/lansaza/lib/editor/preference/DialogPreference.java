/*
 * General row that shows a stored string, optionally through a caller-supplied formatter, and
 * opens a caller-chosen dialog class on click. Both are set with chained setters. Without a dialog
 * class a click does nothing, and without a formatter the raw string is shown.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.dialogs.BaseDialogFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.AppResources;

@SuppressLint("ViewConstructor")
public final class DialogPreference
        extends BasePreference<DialogPreference>
        implements View.OnClickListener {

    private TextView valueView;
    private Class<? extends BaseDialogFragment> dialogClass;
    /**
     * Setting it does not refresh the row; the formatted text appears on the next invalidate.
     */
    private ValueFormatter formatter;

    public DialogPreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);

        valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    protected boolean isValueClickable() {
        return false;
    }

    public DialogPreference setDialogClass(Class<? extends BaseDialogFragment> cls) {
        this.dialogClass = cls;
        return this;
    }

    public DialogPreference setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return formatter != null
                ? formatter.format(getStringValue())
                : getStringValue();
    }

    @Override
    public void invalidate() {
        if (valueView!=null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        // Clicks made before setDialogClass do nothing.
        if (dialogClass!=null) {
            createEditorBuilder(dialogClass)
                    .create()
                    .show();
        }
    }

    /**
     * Turns the stored string into the text shown in the row, such as a stored key into a readable
     * label.
     */
    public interface ValueFormatter {
        String format(String value);
    }
}
