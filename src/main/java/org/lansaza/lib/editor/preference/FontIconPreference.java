/*
 * Row for a font icon name. Its text is the stored value passed through
 * StringUtils.capitalizeFirst, and a click opens the font icon picker for the configured font set.
 * setFontSet stores the set that the picker receives as an argument and refreshes the row.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.fonticons.FontIconPickerFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.StringUtils;

@SuppressLint("ViewConstructor")
public final class FontIconPreference
        extends BasePreference<FontIconPreference> {

    private TextView valueView;
    /**
     * Passed to the picker under its argument key, and null if setFontSet was never called.
     */
    private String fontSet;

    public FontIconPreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);
        valueView = findViewById(AppResources.IdRes.value);
    }

    private void openFontPicker() {
        createEditorBuilder(FontIconPickerFragment.class)
                .putString("org.lansaza.editor.FONTSET_PREF", fontSet)
                .create()
                .show();
    }

    @Override
    protected boolean isValueEditable() {
        return true;
    }

    @Override
    public boolean isValueClickable() {
        return false;
    }

    public FontIconPreference setFontSet(String fontSet) {
        this.fontSet = fontSet;
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        // Empty or null values show as blank and never reach capitalizeFirst.
        return TextUtils.isEmpty(value) ? "" : StringUtils.capitalizeFirst(value);
    }

    @Override
    protected String getFormulaTip() {
        return getResources().getString(AppResources.StringRes.editor_settings_fonticon_formula_tip);
    }

    @Override
    public void invalidate() {
        // There is no null check here, so valueView has to be assigned before any refresh;
        // setFontSet calls this, so use it only after construction.
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        openFontPicker();
    }
}
