/*
 * Row that picks one key from a fixed set of options, storing the key and showing its matching
 * label. setOptions splits the map into two parallel arrays. The dialog lists the labels, and
 * tapping position i stores keys[i]. A stored value that matches no key is shown unchanged.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Map;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.DialogHelper;

@SuppressLint("ViewConstructor")
public final class ListPreference2
        extends BasePreference<ListPreference2> {

    private TextView valueView;
    /** Key texts */
    String[] keys = new String[0];
    /** Values */
    String[] labels = new String[0];

    public ListPreference2(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);

        valueView = findViewById(AppResources.IdRes.value);
    }

    private void onItemSelected(DialogInterface dialogInterface, int which) {
        // which is the tapped position in labels, and it indexes keys because the arrays are
        // parallel. Surrounding whitespace is trimmed before storing, so " a " is stored as "a".
        setValue(keys[which].trim());
    }

    private void showDialog() {
        DialogHelper.create(getContext())
                .setTitle(getTitle())
                .setItems(this.labels, this::onItemSelected)
                .build();
    }

    @Override
    public boolean isValueEditable() {
        return false;
    }

    @Override
    public boolean isValueClickable() {
        return true;
    }

    public ListPreference2 setOptions(Map<String,String> options) {
        // Keys and values of one map iterate in matching order, so index i pairs a key with its
        // label. A LinkedHashMap makes the listed order follow insertion order.
        this.keys = options.keySet().toArray(new String[options.size()]);
        this.labels = options.values().toArray(new String[options.size()]);
        invalidate();
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        String value = getStringValue();
        if (!TextUtils.isEmpty(value)) {
            // Linear search by key. For example, with keys {"a","b"}, labels {"Alpha","Beta"} and
            // value "b", the loop returns "Beta" at i = 1.
            for (int i=0;i<keys.length;i++) {
                if (keys[i].equals(value)) {
                    return labels[i];
                }
            }
        }
        // Empty values and values matching no key fall through here and are shown raw.
        return getStringValue();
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
        showDialog();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.LIST);
    }
}
