/*
 * Edits a numeric preference through a seek bar, plus and minus buttons, and a dialog for typing a
 * number. The seek bar works on an offset range: its progress runs from 0 to maxValue minus
 * minValue, and the listener adds minValue back before storing. invalidate reloads the label and
 * the seek bar from the stored float with the listener detached, so those programmatic changes do
 * not write the value back. With deferUpdates set, dragging only updates the label, and the value
 * is stored when the touch ends.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.ThemeAttributes;
import org.lansaza.time.text.LocalizedTextFormatter;

@SuppressLint("ViewConstructor")
public final class SeekBarPreference extends BasePreference<SeekBarPreference>
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private TextView valueView;
    private SeekBar seekBar;
    private int minValue = Integer.MIN_VALUE;
    private int maxValue = Integer.MAX_VALUE;
    private boolean deferUpdates = false;

    public SeekBarPreference(@NonNull BasePrefFragment parent, @NonNull String preferenceName) {
        super(parent, preferenceName);
        valueView = (TextView) findViewById(AppResources.IdRes.value);
        seekBar = (SeekBar) findViewById(AppResources.IdRes.seekbar);
        // Both buttons report their clicks to this view as their click listener.
        findViewById(AppResources.IdRes.action_add).setOnClickListener(this);
        findViewById(AppResources.IdRes.action_remove).setOnClickListener(this);

        ((ImageView) findViewById(AppResources.IdRes.action_add)).setImageDrawable(ThemeAttributes.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_plus, getContext()));
        ((ImageView) findViewById(AppResources.IdRes.action_remove)).setImageDrawable(ThemeAttributes.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_minus, getContext()));
    }

    private void onValueEntered(MaterialDialog dialog, CharSequence value) {
        try {
            // Text that does not parse as a float is ignored, and the stored value stays
            // unchanged.
            setValue(Float.parseFloat(value.toString()));
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public boolean isValueEditable() {
        return true;
    }

    @Override
    public boolean isValueClickable() {
        return true;
    }

    public SeekBarPreference setMaxValue(int max) {
        maxValue = max;
        invalidate();
        return this;
    }

    public SeekBarPreference setMinValue(int min) {
        minValue = min;
        invalidate();
        return this;
    }

    @Override
    protected View createValueView(Context context) {
        return View.inflate(context, AppResources.LayoutIds.kw_preference_seekbar, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        // Formats the value with 3 as the decimal count, while the label drawn by invalidate uses
        // 1.
        return LocalizedTextFormatter.formatDecimal(getFloatValue(), 3);
    }

    @Override
    protected String getFormulaTip() {
        // The tip shows the bounds as integers, so a preference ranging from 0 to 100 ends in
        // "0-100".
        return String.format("%s %d-%d",
                getResources().getString(AppResources.StringRes.editor_text_formula_return_progress),
                minValue, maxValue);
    }

    @Override
    protected int getValueGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(LocalizedTextFormatter.formatDecimal(getFloatValue(), 1));
        }
        if (seekBar != null) {
            // Detaching the listener first keeps setMax and setProgress from reaching
            // onProgressChanged and storing a value during a redraw.
            seekBar.setOnSeekBarChangeListener(null);
            seekBar.setMax(maxValue - minValue);
            // Progress is the value truncated to int minus minValue; for example, min 10, max 50
            // and value 25.7 give a bar max of 40 and progress 15.
            seekBar.setProgress((int) getFloatValue() - minValue);
            seekBar.setOnSeekBarChangeListener(this);
        }
        super.invalidate();
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onValueAction(int itemId) {

        if (itemId == AppResources.IdRes.action_add && seekBar != null) {
            // Steps by one and clamps to the bound, so 49.5 with max 50 becomes 50 rather than
            // 50.5; without a seek bar in the layout the step is skipped.
            setValue(Math.min(maxValue, getFloatValue() + 1));
        } else if (itemId == AppResources.IdRes.action_remove && seekBar != null) {
            setValue(Math.max(minValue, getFloatValue() - 1));
        } else {
            // Any other item opens a decimal input dialog prefilled with the current value.
            String currentValue = LocalizedTextFormatter.formatDecimal(getFloatValue(), 3);
            new MaterialDialog.Builder(getContext()).title(getTitle())
                    .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .input(currentValue, currentValue, this::onValueEntered)
                    .show();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Converts the bar's offset back to a real value, so progress 15 with min 10 gives 25.
        progress += minValue;
        if (fromUser && !deferUpdates) {
            setValue(progress);
        } else {
            // Programmatic changes, and drags while updates are deferred, refresh only the label
            // without storing a value.
            if (valueView != null) {
                valueView.setText(LocalizedTextFormatter.formatDecimal(progress, 1));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (deferUpdates) {
            // Stores the final position once the drag ends; without deferral the value was already
            // stored on each change.
            setValue(seekBar.getProgress() + minValue);
        }
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.NUMBER);
    }
}
