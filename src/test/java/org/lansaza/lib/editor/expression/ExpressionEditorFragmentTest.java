/*
 * Drives the formula editor from start to finish under Robolectric. openEditor writes a preset
 * with one text module into local config and starts the editor on it. textModule takes that module
 * from the editor instance, and openFormulaEditor pushes the formula fragment for the module's
 * text_expression key. The test types a valid formula and then a broken one, checks the preview
 * and the error view, and taps the toolbar Save. It then checks that the module changed while the
 * stored preset did not. The helpers are static package members because SamplesTest calls
 * openEditor, textModule and await.
 */
package org.lansaza.lib.editor.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The formula editor, opened from the editor on a text module's text: it shows the formula's live
 * result, the parser's error for a broken one, and its Save in the toolbar puts the formula on the
 * module and goes back to the module's page, without saving the preset.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionEditorFragmentTest {

    /**
     * The config must be written before the activity is built, because the editor reads the preset
     * when it starts and loads it asynchronously. Waiting for the title to become the preset_info
     * title "Text" is how the helper knows the preset has loaded.
     */
    static EditorActivity openEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the default variant's slot 0, and the same SpaceId goes to getEditorIntent, so
        // the editor opens the file just written.
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Text\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"Hello\"}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = AppContext.getEditorIntent(context, space);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        await(() -> editor.getTitle() != null && "Text".equals(editor.getTitle().toString()));
        return editor;
    }

    static RenderModule textModule(EditorActivity editor) {
        // getRenderModule(null) is cast to the root layer, and index 0 is the only entry in
        // viewgroup_items: the TextModule whose expression is "Hello".
        return ((RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null)).getModules()[0];
    }

    /** Opens the formula editor on the text module's text as the text preference does. */
    static ExpressionEditorFragment openFormulaEditor(EditorActivity editor, RenderModule module) {
        // The two extras name the preference key and context the fragment edits. addToBackStack
        // makes the fragment underneath the page that Save returns to, which the check after Save
        // relies on.
        editor.openFragment(ExpressionEditorFragment.class, module)
                .putString("org.lansaza.args.editor.PREF_KEY", "text_expression")
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "normal")
                .addToBackStack()
                .show();
        // Runs the queued main-thread work, including the fragment transaction, so
        // findFragmentById sees the new fragment rather than the old one.
        ShadowLooper.idleMainLooper();
        return (ExpressionEditorFragment) editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
    }

    @Test
    public void showsTheLiveResultOrTheErrorAndSavesTheFormula() throws Exception {
        EditorActivity editor = openEditor();
        RenderModule module = textModule(editor);
        // The settings page is opened first so that it lies under the formula editor on the back
        // stack.
        editor.openFragment(ModuleSettingsFragment.class, module).show();
        ShadowLooper.idleMainLooper();
        ExpressionEditorFragment fragment = openFormulaEditor(editor, module);
        View root = fragment.getView();
        TextView preview = root.findViewById(R.id.preview);
        EditorView editorView = root.findViewById(R.id.formula_editor);
        // Before any edit, the preview is the module's current expression, evaluated.
        assertEquals("Hello", preview.getText().toString());

        // The date format gives the current time, so only its shape is checked: two digits, a
        // colon, two digits (for example "09:41"). The full match also shows that "Hello" was
        // replaced rather than appended to.
        editorView.insertText("$df(hh:mm)$", true);
        assertTrue(preview.getText().toString(), preview.getText().toString().matches("\\d\\d:\\d\\d"));
        // The EditorView's second child is the error line, which stays GONE while the formula
        // parses.
        TextView error = (TextView) editorView.getChildAt(1);
        assertEquals(View.GONE, error.getVisibility());

        // The missing closing parenthesis makes the parse fail, so the error line becomes visible
        // with a non-empty message.
        editorView.insertText("$df(hh:mm$", true);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(error.getText().length() > 0);

        // The final formula contains "sail", which appears nowhere else, so the file check below
        // can look for it.
        editorView.insertText("$tc(up, sail)$", true);

        // The formula editor's Save in the toolbar, tapped as a user taps it
        actionView(editor.getWindow().getDecorView(), R.id.action_save).performClick();
        // Lets the Save click's work and the back-stack pop run before the module and the
        // container are read.
        ShadowLooper.idleMainLooper();
        // The in-memory module now holds exactly the saved formula.
        assertEquals("$tc(up, sail)$", module.getString("text_expression"));
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.editor_container) instanceof ModuleSettingsFragment);

        // Only the editor's own Save writes the preset
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of idling with a 25 ms sleep, about half a second, give any delayed
            // write a chance to land before the file is read.
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = LocalConfigProvider.HELPER.openInputStream(context, "config", editor.getSpaceId().getDisplayName())) {
            // "sail" occurs only in the new formula, so its absence means the stored preset still
            // holds the old text.
            assertFalse(IOUtils.toString(in, StandardCharsets.UTF_8).contains("sail"));
        }
    }

    /** The toolbar's button of the menu item of that id, under the view. */
    private static View actionView(View view, int id) {
        // Searches depth first for the toolbar button whose menu item has this id. It returns null
        // when there is none, and the caller's performClick then fails the test.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = actionView(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times, idling the looper and sleeping 25 ms each round (about five
        // seconds). The final assertTrue turns a timeout into a test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
