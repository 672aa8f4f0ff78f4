/*
 * Runs a single color pick. The starting color comes from the EXTRA_COLOR string of the launching
 * intent, and the picker's selection callback sends the color back and closes the screen.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import net.margaritov.preference.colorpicker.ColorPickerDialogView;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.UnitHelper;

/**
 * The screen of the action org.lansaza.DIALOG_COLOR_PICKER: a color picker that starts from the
 * color of the extra COLOR_PICKER_COLOR and, when the new color panel is tapped, gives the picked
 * color back as the result, in the same extra ("#AARRGGBB").
 */
public class ColorPickerActivity extends Activity {

    public static final String EXTRA_COLOR = "org.lansaza.extra.COLOR_PICKER_COLOR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kw_activity_color_picker);
        ColorPickerDialogView picker = findViewById(R.id.color_picker);
        // White is the fallback handed to parseColorOrDefault for this extra.
        picker.setColor(UnitHelper.parseColorOrDefault(getIntent().getStringExtra(EXTRA_COLOR), Color.WHITE));
        picker.setOnColorSelected(color -> {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_COLOR, UnitHelper.toHexArgb(color)));
            // setResult runs before finish so the caller gets RESULT_OK with the color. Leaving by
            // back sets no result, which the caller sees as RESULT_CANCELED.
            finish();
        });
    }
}
