/*
 * Edits a preference whose value is either one enum constant or, in multi-select mode, a set of
 * constants stored as a JSON array of names. Two parallel lists hold the raw value strings and
 * their display labels at matching indexes. setEnumClass refills both lists from the enum, and
 * setEnumOption adds or drops single constants. Choosing the value opens a single or multi choice
 * dialog built from the labels, and each picked index maps back through the value list. The shown
 * text is the enum's label when the stored value resolves against the set enum class; otherwise it
 * is the raw string.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.StringUtils;

@SuppressLint("ViewConstructor")
public final class ListPreference extends BasePreference<ListPreference> {
    private final static String LOG_TAG = AppLog.tagFor(ListPreference.class);
    /**
     * Kept index-aligned with values: every add or remove touches both lists at the same position,
     * and the dialogs rely on this to map a picked label back to its value.
     */
    private final LinkedList<CharSequence> displayLabels = new LinkedList<>();
    private final LinkedList<CharSequence> values = new LinkedList<>();
    /**
     * DefaultList is the placeholder until setEnumClass runs; getDisplayValue treats it as no enum
     * and shows the raw stored string.
     */
    private String enumClassName = DefaultList.class.getName();
    private boolean multiSelect = false;
    private boolean locked = false;
    private TextView valueView;

    public ListPreference(@NonNull BasePrefFragment parent, @NonNull String preferenceName) {
        super(parent, preferenceName);
        valueView = (TextView) findViewById(AppResources.IdRes.value);
    }

    private boolean onMultiSelected(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
        JsonArray progressions = new JsonArray();
        // Reads the dialog's current selection rather than the which argument, and turns each
        // index into the value string at that position; for example, picks 0 and 2 over LEFT,
        // CENTER, RIGHT store ["LEFT","RIGHT"].
        Integer[] selectedIndexes = dialog.getSelectedIndices();
        if (selectedIndexes != null) {
            for (int index : selectedIndexes) {
                progressions.add(new JsonPrimitive(values.get(index).toString()));
            }
        }
        setValue(progressions);
        return true;
    }

    private void onSingleSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        setValue(values.get(which));
    }

    private void showMultiChoiceDialog() {
        ArrayList<Integer> indexes = new ArrayList<>();
        // Preselects the current set by matching each stored constant's text against the value
        // list, ignoring case; the first match wins, and null entries or entries with no match are
        // skipped.
        for (Object val : getEnumSetValue((Class) EnumLabels.getEnumClass(enumClassName))) {
            if (val != null) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).toString().equalsIgnoreCase(val.toString())) {
                        indexes.add(i);
                        break;
                    }
                }
            }
        }
        Integer[] selectedIndexes = indexes.toArray(new Integer[indexes.size()]);
        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .positiveText(android.R.string.ok)
                .items(displayLabels.toArray(new CharSequence[displayLabels.size()]))
                .itemsCallbackMultiChoice(selectedIndexes, this::onMultiSelected)
                .alwaysCallMultiChoiceCallback()
                .show();


    }

    private void showSingleChoiceDialog() {

        // There is no positive button: tapping an item calls onSingleSelected with its index,
        // which stores the value string at that index.
        new MaterialDialog.Builder(getContext())
                .title(getTitle())
                .itemsCallback(this::onSingleSelected)
                .items(displayLabels.toArray(new CharSequence[displayLabels.size()]))
                .show();
    }

    @Override
    public boolean isValueEditable() {
        return !multiSelect;
    }

    @Override
    public boolean isValueClickable() {
        // Clickable only in single mode and only when the enum's simple name matches a GlobalType
        // constant.
        return !multiSelect && getGlobalType() != null;
    }

    public ListPreference setEnumOption(@NonNull Enum<? extends Enum> value, boolean set) {
        String val = value.toString();
        int index = values.indexOf(val);
        // Adds by toString text and only if absent, so repeated calls change nothing; the label
        // comes from casting the constant to Labeled, so added constants must implement it.
        // Removing drops the same index from both lists.
        if (set && index < 0) {
            values.add(val);
            displayLabels.add(((Labeled) value).label(getContext()));
        } else if (!set && index >= 0) {
            values.remove(index);
            displayLabels.remove(index);
        }
        return this;
    }

    public ListPreference setEnumClass(Class<? extends Enum> enumClass) {
        enumClassName = enumClass.getName();
        displayLabels.clear();
        // Both lists are rebuilt in the same order from EnumLabels with the same canEdit flag,
        // which keeps label and value indexes aligned.
        Collections.addAll(displayLabels, EnumLabels.getLabels(getContext(), enumClassName, canEdit()));
        values.clear();
        Collections.addAll(values, EnumLabels.getValues(enumClassName, canEdit()));
        invalidate();
        return this;
    }

    /**
     * A locked list shows its value but offers no choice.
     */
    public ListPreference setLocked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public ListPreference setMultiSelect(boolean enabled) {
        multiSelect = enabled;
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        Class<? extends Enum> enumClass = EnumLabels.getEnumClass(enumClassName);
        if (enumClass == null) {
            AppLog.warn(LOG_TAG, "Unable to convert to Enum class: " + enumClassName);
        }
        // Falls through to the raw string when the class name cannot be resolved or names the
        // DefaultList placeholder.
        if (enumClass != null && !DefaultList.class.equals(enumClass)) {
            if (multiSelect) {
                StringBuilder sb = new StringBuilder();
                for (Object value : getEnumSetValue(enumClass)) {
                    // Joins the entries with ", "; a constant that is not Labeled shows its text
                    // with the first letter capitalised.
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    if (value instanceof Labeled) {
                        sb.append(((Labeled) value).label(getContext()));
                    } else if (value != null) {
                        sb.append(StringUtils.capitalizeFirst(value.toString()));
                    }
                }
                // An empty result, such as an empty set, shows the localised "none" text.
                return TextUtils.isEmpty(sb.toString()) ? getResources().getString(AppResources.StringRes.action_none) : sb.toString();
            } else {
                Enum value = getEnumValue(enumClass);
                if (value instanceof Labeled) {
                    return ((Labeled) value).label(getContext());
                } else if (value != null) {
                    return StringUtils.capitalizeFirst(value.toString());
                }
            }
        }
        // Also reached when a single stored value does not resolve to a constant of the class.
        return getStringValue();
    }

    @Override
    protected String getFormulaTip() {
        if (values.size() > 0) {
            StringBuilder valuesList = new StringBuilder();
            for (int i = 0; i < values.size(); i++) {
                // Lists the raw values comma-separated, so values LEFT and RIGHT give the tip text
                // followed by ": LEFT, RIGHT"; with no values the tip is empty.
                valuesList.append(i > 0 ? ", " + values.get(i) : values.get(i));
            }
            return String.format("%s: %s",
                    getResources().getString(AppResources.StringRes.editor_text_formula_return_enum),
                    valuesList.toString());
        }
        return "";
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onValueAction(int itemId) {
        // The mode at click time decides which dialog opens; while locked, the click does nothing.
        if (displayLabels != null && !locked) {

            if (multiSelect) {
                showMultiChoiceDialog();
            } else {
                showSingleChoiceDialog();
            }
        }
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(getGlobalType());
    }

    private @Nullable
    GlobalType getGlobalType() {
        // Maps the enum's simple name to a GlobalType by upper-casing it, so a class ending in
        // .Alignment looks up ALIGNMENT; an unknown name gives null.
        String enumClass = enumClassName.substring(enumClassName.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
        try {
            return GlobalType.valueOf(enumClass);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A single-constant enum named by the default enumClassName.
     */
    public enum DefaultList {
        UNKNOWN
    }

}
