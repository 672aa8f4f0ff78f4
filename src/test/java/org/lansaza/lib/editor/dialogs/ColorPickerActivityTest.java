/*
 * Starts the color picker the way the app does, by its action with a color string extra, checking
 * that the manifest resolves that action to this activity. result reads the returned extra back as
 * a parsed ARGB int after checking for RESULT_OK. One test follows a helper panel and a typed hex
 * value through to the result; the other shows that unparseable hex text leaves the starting color
 * in place.
 */
package org.lansaza.lib.editor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The color picker, started by its action with a color as the color preference starts it, gives
 * back the color picked on its panels and hex field, and keeps its color when the hex text is bad.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    private static Activity start(String color) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps resolution inside the app; the color travels as a string such as
        // "#FF336699".
        Intent intent = new Intent("org.lansaza.DIALOG_COLOR_PICKER").setPackage(app.getPackageName())
                .putExtra("org.lansaza.extra.COLOR_PICKER_COLOR", color);
        assertEquals(ColorPickerActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
    }

    private static int result(Activity picker) {
        ShadowActivity shadow = shadowOf(picker);
        // Fails if the picker finished without RESULT_OK, before the extra is read.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return Color.parseColor(shadow.getResultIntent().getStringExtra("org.lansaza.extra.COLOR_PICKER_COLOR"));
    }

    @Test
    public void returnsThePickedColor() {
        Activity picker = start("#FF336699");
        EditText hex = picker.findViewById(R.id.new_hex_val);
        // The hex field starts with the color passed in.
        assertEquals(0xFF336699, Color.parseColor(hex.getText().toString()));

        // A helper panel's color becomes the picker's color and its hex text
        int helper = ((net.margaritov.preference.colorpicker.ColorPickerPanelView) picker.findViewById(R.id.helper_color_1)).getColor();
        picker.findViewById(R.id.helper_color_1).performClick();
        // Compares with the panel's color read before the click, whatever that helper holds.
        assertEquals(helper, Color.parseColor(hex.getText().toString()));

        // A typed hex color is the one given back when the new color panel is tapped
        hex.setText("#80FF0000");
        picker.findViewById(R.id.new_color_panel).performClick();
        // The alpha of 0x80 comes back intact, so the typed text carries the alpha channel through
        // to the result.
        assertEquals(0x80FF0000, result(picker));
    }

    @Test
    public void badHexTextKeepsThePickersColor() {
        Activity picker = start("#FF336699");
        ((EditText) picker.findViewById(R.id.new_hex_val)).setText("#zz");
        picker.findViewById(R.id.new_color_panel).performClick();
        // Still the starting color, although the field held bad text when the panel was tapped.
        assertEquals(0xFF336699, result(picker));
    }
}
