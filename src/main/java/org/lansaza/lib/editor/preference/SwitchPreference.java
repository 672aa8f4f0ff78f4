/*
 * Edits an on/off preference kept as a number, where any value above zero counts as on. A tap on
 * the row toggles between 1 and 0, and flipping the switch stores 1 or 0 directly. Both paths
 * refresh the label and the switch through invalidate. The global picker offers switch-type
 * globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;

@SuppressLint("ViewConstructor")
public final class SwitchPreference extends BasePreference<SwitchPreference>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView valueView;
    private Switch switchView;

    public SwitchPreference(@NonNull BasePrefFragment parent, @NonNull String preferenceName) {
        super(parent, preferenceName);
        valueView = (TextView) findViewById(AppResources.IdRes.value);
        switchView = (Switch) findViewById(AppResources.IdRes.switcher);
    }

    @Override
    public boolean isValueEditable() {
        return true;
    }

    @Override
    public boolean isValueClickable() {
        return true;
    }

    @Override
    protected View createValueView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.kw_preference_switch, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        return getFloatValue() > 0 ? "On" : "Off";
    }

    @Override
    public void invalidate() {
        // The listener is removed while setChecked runs, so showing the stored value does not call
        // onCheckedChanged and write it again; it is restored after the base redraw.
        switchView.setOnCheckedChangeListener(null);
        if (valueView != null && switchView != null) {
            valueView.setText(getDisplayValue());
            switchView.setChecked(getFloatValue() > 0);
        }
        super.invalidate();
        switchView.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onValueAction(int itemId) {
        // Any positive value, such as 0.5, counts as on and toggles to 0; zero or a negative value
        // toggles to 1.
        setValue(getFloatValue() > 0 ? 0 : 1);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setValue( isChecked ? 1 : 0 );
        invalidate();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.SWITCH);
    }
}
