package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.time.text.LocalizedTextFormatter;

@SuppressLint("ViewConstructor")
public final class NumberPreference extends BasePreference<NumberPreference> implements View.OnClickListener {

    private TextView mValueView;
    /**
     * Unbounded by default; the step buttons clamp results into [mMinValue, mMaxValue].
     */
    private int mMinValue = Integer.MIN_VALUE;
    private int mMaxValue = Integer.MAX_VALUE;
    private int mFastStep = 20;

    public NumberPreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment, key);

        mValueView = findViewById(R.id.value);

        findViewById(R.id.action_add).setOnClickListener(this);
        findViewById(R.id.action_remove).setOnClickListener(this);
        findViewById(R.id.action_fast_add).setOnClickListener(this);
        findViewById(R.id.action_fast_remove).setOnClickListener(this);

        setIconById(R.id.action_add, CommunityMaterial.Icon.cmd_plus);
        setIconById(R.id.action_remove, CommunityMaterial.Icon.cmd_minus);
        setIconById(R.id.action_fast_add, CommunityMaterial.Icon.cmd_fast_forward);
        setIconById(R.id.action_fast_remove, CommunityMaterial.Icon.cmd_rewind);
    }

    public final NumberPreference setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        invalidate();
        return this;
    }

    public final NumberPreference setMinValue(int minValue) {
        mMinValue = minValue;
        invalidate();
        return this;
    }

    public final NumberPreference setFastStep(int fastStep) {
        mFastStep = fastStep;
        invalidate();
        return this;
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
        return View.inflate(context, R.layout.kw_preference_number, null);
    }

    @Override
    protected int getValueGravity() {
        return android.view.Gravity.CENTER;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return LocalizedTextFormatter.formatDecimal(getFloatValue(), 3);
    }

    @Override
    protected String getFormulaTip() {
        // For example with min 0 and max 100 the tip ends in "0-100".
        return String.format("%s %d-%d", getResources().getString(
                R.string.editor_text_formula_return_progress), mMinValue, mMaxValue);
    }

    /**
     * Step buttons clamp after adding, so with max 100 and value 95, a fast step of 20 stores 100
     * rather than 115.
     */
    @Override
    @SuppressLint("SetTextI18n")
    protected void onValueAction(int resId) {
        if (resId == R.id.action_add) {
            setValue(MathUtils.clampFloat(mMinValue, mMaxValue, getFloatValue() + 1));
        } else if (resId == R.id.action_fast_add) {
            setValue(MathUtils.clampFloat(mMinValue, mMaxValue, getFloatValue() + mFastStep));
        } else if (resId == R.id.action_remove) {
            setValue(MathUtils.clampFloat(mMinValue, mMaxValue, getFloatValue() - 1));
        } else if (resId == R.id.action_fast_remove) {
            setValue(MathUtils.clampFloat(mMinValue, mMaxValue, getFloatValue() - mFastStep));
        } else {
            String val = LocalizedTextFormatter.formatDecimal(getFloatValue(), 3);
            new MaterialDialog.Builder(getContext())
                    .title(getTitle())
                    .b0(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                    .input(val, val, (dialog, input) -> onInputSubmitted(dialog, input))
                    .d1();
        }

        // Runs for every branch, including the dialog branch before input is submitted, to refresh
        // button states.
        invalidate();
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.NUMBER);
    }

    /**
     * Unparsable input is dropped and the stored value stays unchanged.
     */
    private void   onInputSubmitted(MaterialDialog dialog, CharSequence input) {
        try {
            setValue(Float.parseFloat(input.toString()));
        } catch (NumberFormatException ignore) {
        }
    }

    /**
     * A button is dimmed only once the value reaches its bound; step buttons stay usable whenever
     * any room remains.
     */
    private void updateButtonStates() {
        float currentValue = getFloatValue();
        setEnabledById(R.id.action_add, currentValue < mMaxValue);
        setEnabledById(R.id.action_fast_add, currentValue < mMaxValue);
        setEnabledById(R.id.action_remove, currentValue > mMinValue);
        setEnabledById(R.id.action_fast_remove, currentValue > mMinValue);
    }

    @Override
    public void invalidate() {
        // The base constructor calls invalidate() through setters before mValueView is assigned,
        // so the whole refresh, base part included, is skipped until then.
        if (mValueView != null) {
            // The row shows one decimal, while the summary and input dialog use three, so 1.234
            // shows as 1.2 here.
            String strValue = LocalizedTextFormatter.formatDecimal(getFloatValue(), 1);
            mValueView.setText(strValue);
            updateButtonStates();
            super.invalidate();
        }
    }

}
