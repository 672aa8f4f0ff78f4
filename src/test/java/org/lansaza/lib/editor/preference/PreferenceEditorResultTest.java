/*
 * Checks the route from a preference row to a picker screen and back. Before each test the editor
 * is opened on a preset with one text module, and that module is kept in text. clickRow shows a
 * settings page for the module, clicks the value of the row with the given key, and asserts that
 * the activity started for a result resolves to the expected picker. Each test builds that picker
 * from a copy of the recorded intent and drives it to a result. giveResult then hands the picker's
 * result intent back to the editor, after which the module's key holds the picked value.
 */
package org.lansaza.lib.editor.preference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.http.LoopbackServer;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.dialogs.ColorPickerActivity;
import org.lansaza.lib.editor.settings.PaintPrefFragment;
import org.lansaza.lib.editor.settings.TextPrefFragment;
import org.lansaza.lib.fontpicker.model.FontGroup;
import org.lansaza.lib.fontpicker.ui.FontPickerActivity;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.flows.FlowsTest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A text module's font and colour rows open the font picker and the colour picker; what is picked
 * there becomes the module's font and colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (the export screen, which this test does not run, instrumented), as the other editor tests have.
@Config(instrumentedPackages = "org.lansaza.lib.editor.presetexport")
public class PreferenceEditorResultTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private EditorActivity editor;
    private RenderModule text;

    /** Opens the editor on a preset with one text module. */
    @Before
    public void openEditor() throws Exception {
        // Called before the config is written and the editor is built, so each test starts from a
        // freshly made editor.
        EditorSingletons.drop();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        // The same preset as ExpressionEditorFragmentTest's, written before the activity is built
        // because the editor reads it when it starts.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Text\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"Hello\"}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        editor = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup().get();
        // The title turning into "Text" is the sign that the preset has loaded.
        FlowsTest.await(() -> editor.getTitle() != null && "Text".equals(editor.getTitle().toString()));
        // The only child of the root, the TextModule.
        text = ((RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null)).getModules()[0];
    }

    /** Clicks the row of the key on the module's page; returns the screen it started, resolved as Android does. */
    private ShadowActivity.IntentForResult clickRow(Class<? extends Fragment> page, String key, Class<?> screen) {
        // Shows the page for the module and lets the transaction commit, so the container holds
        // that page's list.
        editor.openFragment(page, text).show();
        ShadowLooper.idleMainLooper();
        RecyclerView list = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container)
                .getView().findViewById(R.id.list);
        // The height spec 0 is UNSPECIFIED with size 0, so the list measures all rows. The
        // 10000-high layout then creates each row as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every child is cast to BasePreference, so a child of another type would fail the
            // test with a ClassCastException.
            BasePreference<?> row = (BasePreference<?>) list.getChildAt(i);
            if (key.equals(row.getKey())) {
                // The click goes to the row's value view. The loop does not stop, so every row
                // with that key would be clicked.
                row.findViewById(R.id.value).performClick();
            }
        }
        // This is null if nothing was started for a result, and the next line would then fail.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // Resolving through the package manager follows the manifest, so the check holds whether
        // the intent names the class or only an action.
        assertEquals(screen.getName(), context.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);
        return started;
    }

    /** Hands the screen's result back to the editor, as Android does when the screen finishes. */
    private void giveResult(ShadowActivity.IntentForResult started, Activity screen) {
        // The picker must have set RESULT_OK; its result intent is then delivered to the editor
        // against the intent it started.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    @Test
    public void aFontPickedFromTheFontRowBecomesTheModuleFont() throws Exception {
        ShadowActivity.IntentForResult started = clickRow(TextPrefFragment.class, "text_family", FontPickerActivity.class);

        // A font the app ships is picked; the web font list is empty
        FontPickerActivity picker;
        // The loopback server answers the web-fonts path with an empty list, so only fonts that
        // ship with the app are offered. try-with-resources closes the server after the picker
        // finishes.
        try (LoopbackServer server = new LoopbackServer().on("/webfonts/v1/webfonts", "{\"items\":[]}")) {
            // A copy of the recorded intent starts the picker, so the intent kept in started is
            // not shared with it.
            picker = Robolectric.buildActivity(FontPickerActivity.class, new Intent(started.intent)).setup().get();
            FlowsTest.await(() -> picker.getViewModel().getUiState().getValue().getFontGroups().stream()
                    .anyMatch(group -> group.getFamilyName().equals("DejaVuSans")));
            // The rows' previews, which load the fonts they show, are let finish first
            for (int i = 0; i < 10; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            FontGroup sans = picker.getViewModel().getUiState().getValue().getFontGroups().stream()
                    .filter(group -> group.getFamilyName().equals("DejaVuSans")).findFirst().get();
            // Picks DejaVuSans's default variant through the view model, after which the picker
            // finishes with its result.
            picker.getViewModel().downloadFontVariant(sans, sans.getDefaultVariant());
            FlowsTest.await(picker::isFinishing);
        }
        giveResult(started, picker);

        // The module's text_family is the string form of the result intent's data URI.
        assertEquals(shadowOf(picker).getResultIntent().getData().toString(), text.getString("text_family"));
    }

    @Test
    public void aColorPickedFromTheColorRowBecomesTheModuleColor() {
        ShadowActivity.IntentForResult started = clickRow(PaintPrefFragment.class, "paint_color", ColorPickerActivity.class);
        Activity picker = Robolectric.buildActivity(ColorPickerActivity.class, new Intent(started.intent)).setup().get();
        ((EditText) picker.findViewById(R.id.new_hex_val)).setText("#80FF0000");
        // Clicking the new colour panel returns the typed colour as the picker's result.
        picker.findViewById(R.id.new_color_panel).performClick();
        giveResult(started, picker);

        // The stored string must parse back to the same ARGB int that was typed, for example
        // "#80FF0000" gives 0x80FF0000, so the alpha byte is kept.
        assertEquals(0x80FF0000, Color.parseColor(text.getString("paint_color")));
    }
}
