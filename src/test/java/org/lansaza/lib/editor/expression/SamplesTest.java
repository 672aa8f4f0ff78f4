/*
 * Drives the formula editor under Robolectric and checks what lands in its EditText. open() builds
 * an editor activity with a text module, shows the expression editor fragment on it, and keeps the
 * fragment and its inner EditText in fields. page() waits for whichever samples list sits on top
 * of the fragment's child container and lays it out. row() then finds a bound row by its text, so
 * each test clicks rows in turn (category, then sample) before asserting. open() must run before
 * page(), since page() reads the fragment field.
 */
package org.lansaza.lib.editor.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.lansaza.lib.editor.expression.ExpressionEditorFragmentTest.await;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.expression.samples.ExpressionSample;
import org.lansaza.lib.parser.functions.DateFormatFunction;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.RenderModule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The formula editor's samples: functions with their docs, BBCode tags and favourites, each
 * opened from the samples list and inserted into the formula.
 */
@RunWith(RobolectricTestRunner.class)
public class SamplesTest {

    /**
     * Set by open() and read by page() and the assertions; they stay null until open() runs, so
     * every test calls it first.
     */
    private EditorActivity editor;
    private ExpressionEditorFragment fragment;
    private EditText text;

    private void open() throws Exception {
        editor = ExpressionEditorFragmentTest.openEditor();
        RenderModule module = ExpressionEditorFragmentTest.textModule(editor);
        // The extras point the editor at the module's text_expression preference in the normal
        // context, with bbcode given as "1".
        editor.openFragment(ExpressionEditorFragment.class, module)
                .putString("org.lansaza.args.editor.PREF_KEY", "text_expression")
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "normal")
                .putString("bbcode", "1")
                .show();
        // Idling the main looper runs the pending main-thread work, such as the fragment
        // transaction, before the fragment is looked up by its container id.
        ShadowLooper.idleMainLooper();
        fragment = (ExpressionEditorFragment) editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        // The cast relies on the formula editor view holding the EditText as its first child.
        text = (EditText) ((EditorView) fragment.getView().findViewById(R.id.formula_editor)).getChildAt(0);
        // With the cursor at the end, inserted samples follow the module's existing text, hence
        // the "Hello" prefix the assertions expect.
        text.setSelection(text.length());
    }

    /** The rows of the samples page on top, laid out, once it has loaded. */
    private RecyclerView page() throws Exception {
        ShadowLooper.idleMainLooper();
        // The top fragment is whichever samples page was opened last, so a call after a row click
        // returns the newly opened page.
        Fragment top = fragment.getChildFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = top.getView().findViewById(R.id.list);
        // Loading may finish later; await polls until the adapter exists and has at least one row.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay the list out by itself; exact specs of 1000 by 100000 pixels
        // let RecyclerView bind rows far down the list as children, where row() can see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100000);
        return list;
    }

    /** The row holding the text in the given view. */
    private static View row(RecyclerView list, int viewId, String value) {
        // Only bound child views are searched, and rows without a view of that id are skipped; the
        // first row whose text equals the value exactly wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(viewId);
            if (view != null && value.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        // Callers that click the result straight away fail with a NullPointerException rather than
        // an assertion message when nothing matches.
        return null;
    }

    @Test
    public void listsFunctionsWithTheirDocsAndInsertsAnExample() throws Exception {
        open();
        DateFormatFunction df = new DateFormatFunction();
        // The row is matched by the title DateFormatFunction itself reports, so the test follows
        // the localized string rather than a literal.
        View function = row(page(), R.id.title, df.getTitle(editor));
        assertNotNull(function);
        assertEquals(df.getDescription(editor), ((TextView) function.findViewById(R.id.desc)).getText().toString());
        // Clicking a function opens its examples page in the child container; the next page() call
        // waits for that page to load.
        function.performClick();
        RecyclerView examples = page();
        View example = examples.getChildAt(0);
        assertTrue(((TextView) example.findViewById(R.id.description)).getText().length() > 0);
        String format = ((TextView) example.findViewById(R.id.format)).getText().toString();
        example.performClick();
        // Clicking an example inserts its format at the cursor, so the text becomes "Hello"
        // followed by exactly that format.
        assertEquals("Hello" + format, text.getText().toString());
    }

    @Test
    public void insertsABBCodeTag() throws Exception {
        open();
        // The BBCode category row is matched by its string resource; its tag list then shows the
        // bold tag, found by its description.
        row(page(), R.id.title, editor.getString(R.string.editor_text_function_bbcode)).performClick();
        View bold = row(page(), R.id.description, editor.getString(R.string.bbcode_bold));
        bold.performClick();
        // The tag is inserted with placeholder text between its opening and closing parts, after
        // the existing text.
        assertEquals("Hello[b]text[/b]", text.getText().toString());
    }

    @Test
    public void grantingAFunctionsPermissionOpensItsSamples() throws Exception {
        open();
        // Waiting for the first samples page ensures its fragment exists before it receives the
        // permission result.
        page();
        // The system answers the request that a tap on the network function (not the table's
        // first) made for its phone permission
        String[] permissions = Permission.PHONE_STATE.getPermissions();
        // The result goes straight to the top fragment with request code 0 and an all-zero array;
        // zero is PackageManager.PERMISSION_GRANTED, so every requested permission reads as
        // granted.
        fragment.getChildFragmentManager().findFragmentById(R.id.container)
                .onRequestPermissionsResult(0, permissions, new int[permissions.length]);
        String format = ((TextView) page().getChildAt(0).findViewById(R.id.format)).getText().toString();
        assertTrue(format, format.startsWith("$nc("));
    }

    /**
     * Depth-first search of a view tree that returns the first EditText, so the dialog's name
     * field is reached without its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void savesAFavouriteAndListsItAgain() throws Exception {
        open();
        // The formula to be saved replaces the module text before the star action is chosen.
        text.setText("$df(hh:mm)$");
        // The star action opens a dialog; filling its text field with Clock and pressing the
        // positive button stores the favourite.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_star));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Clock");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The save may complete later, so loadFaves is polled until at least one favourite exists
        // before the list is reopened.
        await(() -> ExpressionSample.loadFaves(editor).length > 0);
        row(page(), R.id.title, editor.getString(R.string.editor_text_function_faves)).performClick();
        RecyclerView faves = page();
        View fave = row(faves, R.id.description, "Clock");
        assertNotNull(fave);
        // The favourite keeps the typed name as its description and the exact formula text as its
        // format.
        assertEquals("$df(hh:mm)$", ((TextView) fave.findViewById(R.id.format)).getText().toString());
    }
}
