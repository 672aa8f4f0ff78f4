/*
 * Row that shows a stored path as a file name with its first letter passed through
 * capitalizeFirst, and opens the icon set picker dialog through onValueAction. A null value shows
 * blank.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.dialogs.IconSetPickerDialog;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.utils.FileUtils;

@SuppressLint("ViewConstructor")
public final class LabelPreference
        extends BasePreference<LabelPreference> {

    private TextView valueView;

    public LabelPreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);

        valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    public boolean isValueClickable() {
        return false;
    }

    private void openDialog() {
        createEditorBuilder(IconSetPickerDialog.class)
                .create()
                .show();
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        if (value != null) {
            // Only the FileUtils.getFileName part of the stored value is displayed.
            return StringUtils.capitalizeFirst(FileUtils.getFileName(value));
        }
        return "";
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        openDialog();
    }
}
