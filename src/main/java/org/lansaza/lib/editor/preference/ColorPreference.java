/*
 * Row holding a color as a string, shown both as text and as a filled swatch. Clicking the value
 * or the swatch sends the current string to the color picker opened through openEditor. The string
 * the picker returns in onEditorResult is stored with setValue. The global button lists color
 * globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.AppResources;

@SuppressLint("ViewConstructor")
public final class ColorPreference
        extends BasePreference<ColorPreference>
        implements View.OnClickListener {

    private TextView valueView;
    private ImageView sampleView;

    public ColorPreference(@NonNull BasePrefFragment fragment, @NonNull String preferenceKey) {
        super(fragment, preferenceKey);

        valueView = findViewById(AppResources.IdRes.value);
        sampleView = findViewById(AppResources.IdRes.sample);
        // The swatch reports taps to this row as well, so it is a second way to reach the picker.
        sampleView.setOnClickListener(this);

        setIcon(CommunityMaterial.Icon.cmd_palette_advanced);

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
        return View.inflate(context, AppResources.LayoutIds.kw_preference_color, null);
    }

    @Override
    protected CharSequence getDisplayValue() {
        // The raw stored string is shown with no formatting.
        String value = getStringValue();
        return value;
    }

    @Override
    protected String getFormulaTip() {
        return getResources().getString(AppResources.StringRes.editor_text_formula_return_color);
    }

    @Override
    public void invalidate() {
        // Both views are checked so a refresh before they are looked up only reaches the
        // superclass.
        if (valueView!=null &&sampleView!=null) {
            valueView.setText(getDisplayValue());
            // Uses opaque black when getIntValue cannot give an int for the stored value.
            sampleView.setBackgroundColor(getIntValue(Color.BLACK));
        }
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        Bundle bundle = new Bundle();
        String color = getStringValue();
        // With a null value the picker opens with no initial color rather than receiving a null
        // extra.
        if (color != null) {
            bundle.putString("org.lansaza.extra.COLOR_PICKER_COLOR", color);
        }
        // The result comes back through onEditorResult, read under the same extra name that is
        // written here.
        openEditor("org.lansaza.DIALOG_COLOR_PICKER", bundle);
    }

    /** The color picked on the color picker becomes the value. */
    @Override
    public void onEditorResult(@NonNull Intent data) {
        String color = data.getStringExtra("org.lansaza.extra.COLOR_PICKER_COLOR");
        // A result without that extra leaves the value unchanged.
        if (color != null) {
            setValue(color);
        }
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.COLOR);
    }
}
