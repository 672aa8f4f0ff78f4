/*
 * Exercises the root layer's module list that the editor shows on start, under Robolectric with
 * native graphics. openRootList writes a preset with the given root items, starts the editor,
 * waits for the title and returns the resumed list page. The tests act on the page through its
 * options and selection-menu callbacks, row clicks, checkboxes and a synthetic drag on a row's
 * handle. They then check the root module, its viewgroup_items JSON, the row count and the preview
 * pixels. rows() relays out the list and ends its animations before each count, because adds,
 * removes and moves change the rows through animations.
 */
package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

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
import org.lansaza.lib.editor.EditorActivityTest;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.TextModule;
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
 * The root layer's module list, which the editor shows when it starts: it adds a module through
 * the module select, moves a module by dragging its row, removes one, replaces text across
 * the selected modules, and opens a module's settings from its row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation), apart from the other editor tests
@Config(instrumentedPackages = "org.lansaza.lib.editor.module")
public class ModuleListTest {

    /**
     * Opaque red and blue ARGB values that the preview checks look for. The two shapes are drawn
     * in these colors.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;

    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void dropEditorSingletons() throws Exception {
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        EditorSingletons.close(controller);
    }

    /** Starts the editor on the preset's root items, as the loader starts it; returns the list. */
    private ModuleRListPrefFragment openRootList(String items) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        // The items string is spliced into the root's viewgroup_items array, so it must be a
        // comma-separated list of module objects.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"List\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8));
        }
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup();
        editor = controller.get();
        // The title turns to the preset title once loading finishes. The looper is then idled so
        // the settings fragment and its module list are created and resumed before rootList looks
        // for them.
        ModulePagesTest.await(() -> editor.getTitle() != null && "List".equals(editor.getTitle().toString()));
        ShadowLooper.idleMainLooper();
        return rootList();
    }

    /** The module list of the root's pages that the editor shows. */
    private ModuleRListPrefFragment rootList() {
        // The editor container holds the settings fragment, and the module list is one of its
        // child fragments. Only a resumed one counts, since paged or replaced fragments can still
        // sit in the manager.
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        for (Fragment page : settings.getChildFragmentManager().getFragments()) {
            if (page instanceof ModuleRListPrefFragment && page.isResumed()) {
                return (ModuleRListPrefFragment) page;
            }
        }
        // Failing here means no module list page was resumed under the settings fragment.
        throw new AssertionError("no module list");
    }

    private RootLayerModule root() {
        // Reads the root module from the editor session each time, so callers see the current
        // module array after adds, moves and removes.
        return (RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null);
    }

    /**
     * Both shapes are anchored at the center and overlap, so only the later module in the list
     * shows in the preview.
     */
    private static String shape(String color) {
        return "{\"internal_type\":\"ShapeModule\",\"position_anchor\":\"CENTER\",\"paint_color\":\"" + color + "\"}";
    }

    @Test
    public void addsMovesAndRemovesAModule() throws Exception {
        ModuleRListPrefFragment list = openRootList(shape("#FFFF0000") + "," + shape("#FF0000FF"));
        assertEquals(2, rows(list).getChildCount());
        // Blue, the second item, draws over red at start; the drag below must reverse this.
        ModulePagesTest.await(() -> EditorActivityTest.previewHas(editor, BLUE) && !EditorActivityTest.previewHas(editor, RED));

        // Add opens the module select on the layer; its text tile adds a text module at the end
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = editor.findViewById(R.id.list);
        // The tiles list must be measured and laid out before any view holder exists for
        // findViewHolderForAdapterPosition.
        layout(tiles);
        // The tile at adapter position 1 is the text tile, which appends a text module at index 2.
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, root().getModules().length);
        assertTrue(root().getModules()[2] instanceof TextModule);
        // The module list page is looked up again after the select closes, since the resumed
        // instance may differ from the one held before.
        list = rootList();
        assertEquals(3, rows(list).getChildCount());
        // The new module is also written into the preset's viewgroup_items JSON, not only into the
        // module array.
        assertTrue(root().getJsonArray("viewgroup_items").toString().contains("TextModule"));

        // The red shape's row, selected, is dragged one row down: red now draws over blue
        RenderModule red = root().getModules()[0];
        RecyclerView rows = rows(list);
        // Checking a row's box selects its module, so the later delete acts on red.
        rows.getChildAt(0).findViewById(R.id.checkbox).performClick();
        // Called for its relayout and finished animations after the selection, so the row
        // positions the drag reads are current.
        rows(list);
        // The drag distance is one and a half row heights. For 100-pixel rows the finger moves 150
        // pixels, past the middle of the next row, so red swaps one place down.
        drag(rows, rows.getChildAt(0).findViewById(R.id.drag), rows.getChildAt(1).getHeight() * 3 / 2);
        // Red now sits at index 1, after blue, so it draws over it.
        assertEquals(red, root().getModules()[1]);
        ModulePagesTest.await(() -> EditorActivityTest.previewHas(editor, RED) && !EditorActivityTest.previewHas(editor, BLUE));

        // Delete in the selection's menu removes the red shape from the preset and the preview,
        // which no longer outlines it as selected
        list.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        assertEquals(2, root().getModules().length);
        assertEquals(2, root().getJsonArray("viewgroup_items").size());
        assertEquals(2, rows(list).getChildCount());
        // With red gone only blue draws, and no outline for the former selection remains in red.
        ModulePagesTest.await(() -> EditorActivityTest.previewHas(editor, BLUE) && !EditorActivityTest.previewHas(editor, RED));
    }

    @Test
    public void replacesTextAcrossTheSelectedModules() throws Exception {
        ModuleRListPrefFragment list = openRootList(
                "{\"internal_type\":\"TextModule\",\"internal_formulas\":{\"text_expression\":\"Hello world\"}},"
                        + "{\"internal_type\":\"TextModule\",\"internal_formulas\":{\"text_expression\":\"world of worlds\"}}");
        // Both text modules are selected so that the replace acts on each of them.
        rows(list).getChildAt(0).findViewById(R.id.checkbox).performClick();
        rows(list).getChildAt(1).findViewById(R.id.checkbox).performClick();
        list.onActionItemClicked(null, new RoboMenuItem(R.id.action_replace));

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.search)).setText("world");
        ((EditText) dialog.getCustomView().findViewById(R.id.replace)).setText("earth");
        // Confirming the dialog replaces every match in each selected module's formulas: "world of
        // worlds" becomes "earth of earths", not only the first occurrence.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Hello earth", root().getModules()[0].getFormula("text_expression"));
        assertEquals("earth of earths", root().getModules()[1].getFormula("text_expression"));
        // One formula changed in each module
        ShadowLooper.idleMainLooper();
        // The count of two is one changed formula per module. It is searched across the whole
        // window because the view showing it is not in the list.
        assertTrue("the count is shown", shows(editor.getWindow().getDecorView(), "Replaced [2]"));

        // A tap on a module's row opens that module's settings
        list.onDestroyActionMode(null);
        rows(list).getChildAt(1).findViewById(R.id.value).performClick();
        ShadowLooper.idleMainLooper();
        Fragment open = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        // The container now holds the settings fragment for the tapped second module, replacing
        // the list.
        assertEquals(root().getModules()[1], ((ModuleSettingsFragment) open).getModule());
    }

    /** True when a text view under the view shows the text. */
    private static boolean shows(View view, String text) {
        // contentEquals compares the characters, so a styled CharSequence still matches a plain
        // String. The search is depth-first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The list's rows, laid out, with their animations done. */
    private static RecyclerView rows(BaseRListPrefFragment page) {
        // The list is laid out, its running animations are ended, and it is laid out again. Rows
        // that were animating in, out or across then sit at their final places, so getChildCount
        // and getChildAt agree with the adapter.
        RecyclerView list = page.getView().findViewById(R.id.list);
        layout(list);
        list.getItemAnimator().endAnimations();
        layout(list);
        return list;
    }

    private static void layout(View view) {
        // An exact 1000 by 3000 size is large enough for every row of these small lists to be
        // bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 3000);
    }

    /** Presses the handle, moves the finger down by dy in steps and lifts it. */
    private static void drag(RecyclerView rows, View handle, int dy) {
        // The handle's center is converted into the list's coordinates by adding each ancestor's
        // left and top up to the list; MotionEvents sent to the list use those coordinates.
        float x = handle.getWidth() / 2f;
        float y = handle.getHeight() / 2f;
        for (View v = handle; v != rows; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // All events share the same down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves in ten equal steps 20 ms apart; with dy of 150 it moves to y+15, y+30
        // and on to y+150. The list is laid out before each step so the dragged and displaced rows
        // have current positions.
        for (int step = 1; step <= 10; step++) {
            layout(rows);
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 10f, 0));
        }
        // The lift comes 300 ms after the press at the final point. Idling then runs the work the
        // list posts when the drag ends, such as the move reaching the root module.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
        ShadowLooper.idleMainLooper();
    }
}
