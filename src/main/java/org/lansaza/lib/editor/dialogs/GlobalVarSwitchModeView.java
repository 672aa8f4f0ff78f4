/*
 * Compound view for editing how a global value switches: a spinner of GlobalSwitchMode entries, a
 * timer field and a formula field. The spinner position maps to GlobalSwitchMode by ordinal in
 * both directions, so the array resource must list the modes in enum order. Selecting a mode shows
 * the timer row only for MANUAL_TIMER and the formula row only for MANUAL_FORMULA. Callers fill
 * the view with setSwitchState and read it back through getMode, getTimer and getFormula.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.options.GlobalSwitchMode;
import org.lansaza.lib.utils.MathUtils;

public class GlobalVarSwitchModeView extends LinearLayout implements AdapterView.OnItemSelectedListener {

    /**
     * Both short constructors delegate down to the three-argument one, so the inflation and
     * spinner setup happen once.
     */
    public GlobalVarSwitchModeView(Context context) {
        this(context, null);
    }

    public GlobalVarSwitchModeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalVarSwitchModeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        LayoutInflater.from(context).inflate(AppResources.LayoutIds.kw_dialog_global_switch_mode, this);

        if (attributeSet != null) {
            // The optional text attribute replaces the title only when it is non-empty; otherwise
            // the layout's own title text stays.
            TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, AppResources.Styleable.GlobalVarSwitchModeView, 0, 0);
            try {

                String text = a.getString(AppResources.Styleable.GlobalVarSwitchModeView_text);
                if (!TextUtils.isEmpty(text)) {
                    ((TextView) findViewById(AppResources.IdRes.auto_title)).setText(text);
                }

            } finally {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // throws.
                a.recycle();
            }
        }

        Spinner spinner = (Spinner) findViewById(AppResources.IdRes.auto_spinner);
        // Spinner positions from this array are later used as enum ordinals in getMode and
        // onItemSelected.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context,
                AppResources.ArrayRes.global_add_auto_modes, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter2);
        spinner.setOnItemSelectedListener(this);
    }

    public void setSwitchState(GlobalSwitchMode mode, int interval, String formula) {
        EditText et = (EditText) findViewById(AppResources.IdRes.auto_timer_value);
        // The interval is shown as plain decimal text, for example 30 becomes "30".
        et.setText(Integer.toString(interval));

        EditText ef = (EditText) findViewById(AppResources.IdRes.auto_formula_value);
        ef.setText(formula);

        Spinner s = (Spinner) findViewById(AppResources.IdRes.auto_spinner);
        s.setSelection(mode.ordinal());
        // Called directly so that row visibility matches the new mode right away. The null parent
        // and view are fine because the handler ignores both.
        onItemSelected(null, null, mode.ordinal(), 0);
    }

    public String getFormula() {
        EditText ef = (EditText) findViewById(AppResources.IdRes.auto_formula_value);
        // Surrounding whitespace is trimmed before the formula is returned.
        return ef.getEditableText().toString().trim();
    }

    public GlobalSwitchMode getMode() {
        Spinner s = (Spinner) findViewById(AppResources.IdRes.auto_spinner);
        // The selected position indexes GlobalSwitchMode.values() directly, relying on the enum
        // order matching the spinner array.
        return GlobalSwitchMode.values()[s.getSelectedItemPosition()];
    }

    public int getTimer() {
        EditText et = (EditText) findViewById(AppResources.IdRes.auto_timer_value);
        // Blank or non-numeric text yields 0; for example " 15 " gives 15 and "abc" gives 0.
        return MathUtils.parseIntOr(et.getEditableText().toString().trim(), 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // For example, choosing MANUAL_TIMER shows the timer row and hides the formula row, while
        // any other mode hides both rows.
        findViewById(AppResources.IdRes.auto_timer).setVisibility((position == GlobalSwitchMode.MANUAL_TIMER.ordinal()) ? View.VISIBLE : View.GONE);
        findViewById(AppResources.IdRes.auto_formula).setVisibility((position == GlobalSwitchMode.MANUAL_FORMULA.ordinal()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        findViewById(AppResources.IdRes.auto_timer).setVisibility(View.GONE);
    }

}
