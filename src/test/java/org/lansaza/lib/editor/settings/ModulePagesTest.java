/*
 * Drives a text module's pages in the editor under Robolectric, and holds static helpers that the
 * other settings page tests import. openTextPage writes a preset with one centered red text module
 * of size 40 and starts the editor. It then opens the module's settings and finds the text page by
 * turning the pager one page at a time. Row helpers measure the page's list so every row view is
 * bound, then look a row up by key. Dialogs are handled by laying out their decor and clicking the
 * clickable ancestor of a label. Changes are checked on the module, on the row's shown value and
 * by comparing preview snapshots.
 */
package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.expression.EditorView;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A text module's pages in the editor: its text page lists its settings; its rows change the
 * text (through the formula editor), the size and the alignment of the module and the preview;
 * a text given as a formula stays a formula; an empty size is refused.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation), so that the static state of the app that these
// tests leave is not met by the other editor tests that draw natively.
@Config(instrumentedPackages = "org.lansaza.lib.editor.settings")
public class ModulePagesTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    /**
     * The editor's session, its preset manager and the content loader are singletons that keep the
     * application of the test that made them: each test starts without them, so none reads or
     * writes another test's files.
     */
    @Before
    public void dropEditorSingletons() throws Exception {
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        // Closes the editor through the singletons helper, so the next test starts from dropped
        // singletons and no open activity.
        EditorSingletons.close(controller);
    }

    /** Opens the editor on a preset with one text module and shows that module's text page. */
    private TextPrefFragment openTextPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            // The text starts as "Hello" at size 40, which the tests compare against after their
            // edits.
            out.write(("{\"preset_info\":{\"title\":\"Text\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"position_anchor\":\"CENTER\","
                    + "\"text_expression\":\"Hello\",\"text_size\":40,\"paint_color\":\"#FFFF0000\"}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = AppContext.getEditorIntent(context, space);
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        editor = controller.get();
        // The title shows the preset title only after the asynchronous load, so waiting for it
        // ensures the root module and its text module exist.
        await(() -> editor.getTitle() != null && "Text".equals(editor.getTitle().toString()));
        // Opens the module's settings on the one text module; show() commits it into the editor
        // container.
        editor.openFragment(ModuleSettingsFragment.class, text()).show();
        ShadowLooper.idleMainLooper();
        return textPage();
    }

    /** The text page of the module's pages that the editor shows. */
    private TextPrefFragment textPage() {
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        // The pager creates its pages lazily, so each page is made current and the looper idled
        // until a resumed TextPrefFragment appears among the settings' child fragments.
        ViewPager pager = settings.getView().findViewById(R.id.editor_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            for (Fragment page : settings.getChildFragmentManager().getFragments()) {
                if (page instanceof TextPrefFragment && page.isResumed()) {
                    return (TextPrefFragment) page;
                }
            }
        }
        // Failing here means no pager page resolved to a resumed text page.
        throw new AssertionError("no text page");
    }

    private RenderModule text() {
        // The text module is the first and only entry of the root's module array.
        return ((RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null)).getModules()[0];
    }

    @Test
    public void textPageListsItsSettingsAndChangesTextSizeAndAlignment() throws Exception {
        TextPrefFragment page = openTextPage();
        List<String> keys = new ArrayList<>();
        for (BasePreference<?> row : rows(page)) {
            keys.add(row.getKey());
        }
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("text_expression", "text_size", "text_align")));
        // A snapshot of the preview before any change, compared at the end to show the edits reach
        // the drawing.
        Bitmap before = preview();

        // The text row opens the formula editor on the text; saving it sets the text
        page = typeText(page, "World");
        assertEquals("World", text().getString("text_expression"));

        // The size row's + button makes the text bigger
        row(page, "text_size").findViewById(R.id.action_add).performClick();
        // One + click raises the size from 40 to 41.
        assertEquals(41f, text().getFloat("text_size"), 0f);

        // The alignment row offers the alignments; picking one sets it
        row(page, "text_align").findViewById(R.id.value).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        // The dialog's decor is measured with an unspecified height and laid out tall so its
        // option rows are bound and can be found by label.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        decor.layout(0, 0, 1000, 3000);
        View choice = find(decor, TextAlign.RIGHT.label(editor));
        // The found view is the label's text view; the loop climbs to the first clickable
        // ancestor, the option row that takes the click.
        while (!choice.isClickable()) {
            choice = (View) choice.getParent();
        }
        choice.performClick();
        assertEquals(TextAlign.RIGHT, text().getEnum(TextAlign.class, "text_align"));
        // The row's value now shows the label of the chosen alignment.
        assertEquals(TextAlign.RIGHT.label(editor), ((TextView) row(page, "text_align").findViewById(R.id.value)).getText().toString());

        // Drawing catches up after a delay, so the test waits until the preview no longer matches
        // the first snapshot.
        await(() -> !preview().sameAs(before));
    }

    @Test
    public void aTextGivenAsAFormulaIsKeptAsAFormula() throws Exception {
        TextPrefFragment page = openTextPage();
        // A value wrapped in dollar signs is a formula: the module keeps the raw "$2+3$" while the
        // row shows the evaluated "5".
        page = typeText(page, "$2+3$");
        assertEquals("$2+3$", text().getString("text_expression"));
        assertEquals("5", ((TextView) row(page, "text_expression").findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void anEmptySizeIsRefused() throws Exception {
        TextPrefFragment page = openTextPage();
        row(page, "text_size").findViewById(R.id.value).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // An empty input is confirmed; the size must stay at the preset's 40.
        dialog.getInputEditText().setText("");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(40f, text().getFloat("text_size"), 0f);
    }

    /**
     * Clicks the text row, types the text in the formula editor that it opens and saves it; returns
     * the text page shown again.
     */
    private TextPrefFragment typeText(TextPrefFragment page, String value) {
        // Clicking the value opens the formula editor, which takes over the editor container until
        // saved.
        row(page, "text_expression").findViewById(R.id.value).performClick();
        ShadowLooper.idleMainLooper();
        ExpressionEditorFragment formula = (ExpressionEditorFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.editor_container);
        ((EditorView) formula.getView().findViewById(R.id.formula_editor)).insertText(value, true);
        formula.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        ShadowLooper.idleMainLooper();
        // After saving, the settings pages come back, so the text page is looked up again.
        return textPage();
    }

    /** The text view that shows the text, under the view. */
    static View find(View view, String text) {
        // Depth-first search returning the first matching text view, or null when none under the
        // view shows the text; contentEquals lets styled text match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every child of the list is taken to be a preference row. A height spec of 0 is UNSPECIFIED,
     * so the list measures to its full content, and the 10000-pixel layout then binds every row.
     */
    static List<BasePreference<?>> rows(BaseRListPrefFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 10000);
        List<BasePreference<?>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add((BasePreference<?>) list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Returns the first row whose key matches; an absent key fails the test with the key in the
     * message.
     */
    static BasePreference<?> row(BaseRListPrefFragment page, String key) {
        for (BasePreference<?> row : rows(page)) {
            if (key.equals(row.getKey())) {
                return row;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** The keys of the rows that the page shows. */
    static List<String> keys(BaseRListPrefFragment page) {
        List<String> keys = new ArrayList<>();
        for (BasePreference<?> row : rows(page)) {
            keys.add(row.getKey());
        }
        return keys;
    }

    /** Clicks the value of the list row and picks the option of the label in the dialog that it opens. */
    static void pick(BaseRListPrefFragment page, String key, String label) {
        // The decor is laid out 5000 pixels tall, taller than the alignment dialog, so longer
        // option lists are bound too. The click goes to the label's first clickable ancestor, and
        // the looper is idled so the choice reaches the module.
        row(page, key).findViewById(R.id.value).performClick();
        View decor = ((MaterialDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        decor.layout(0, 0, 1000, 5000);
        View choice = find(decor, label);
        while (!choice.isClickable()) {
            choice = (View) choice.getParent();
        }
        choice.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Shows the module's pages, turning them one by one, and returns the page of the given class. */
    static <P extends BaseRListPrefFragment> P openPage(EditorActivity editor, RenderModule module, Class<P> pageClass) {
        // Opens the module's settings, then turns the pager page by page, since pages exist only
        // once shown. It returns the first resumed fragment of the class, or fails with its simple
        // name.
        editor.openFragment(ModuleSettingsFragment.class, module).show();
        ShadowLooper.idleMainLooper();
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        ViewPager pager = settings.getView().findViewById(R.id.editor_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            for (Fragment page : settings.getChildFragmentManager().getFragments()) {
                if (pageClass.isInstance(page) && page.isResumed()) {
                    return pageClass.cast(page);
                }
            }
        }
        throw new AssertionError("no page " + pageClass.getSimpleName());
    }

    private Bitmap preview() {
        View preview = editor.findViewById(R.id.preview_image);
        // Draws the preview view into a new ARGB_8888 bitmap of its current size. The view must be
        // laid out with a nonzero size, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Polls up to 400 times, idling the looper and sleeping 25 ms each time, so about ten
        // seconds plus idle time. The condition is checked once more in the assertion, which fails
        // if it never turned true.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
