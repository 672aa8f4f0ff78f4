/*
 * Writes a preset of three modules into the local config store, opens the editor on it, and checks
 * that the root layer's last settings page lists only the modules whose events carry an action, in
 * tree order. The test then lays out that page's list, taps a row's value and expects the activity
 * picker in the editor container, with that module's own settings under it once the picker is
 * popped. Editor singletons are dropped before the test and closed with the controller after it.
 */
package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.dialogs.ActivityPickerExpandableFragment;
import org.lansaza.lib.editor.settings.items.TouchActionItem;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The root layer's last page, which lists the preset's shortcuts (each module's first intent action).
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (another instrumentation), apart from the other editor tests
@Config(instrumentedPackages = "org.lansaza.lib.editor.shortcuts.none")
public class ShortcutListTest {

    /**
     * Kept in a field so that closeEditor can tear down the same activity even when an assertion
     * fails part way.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void dropEditorSingletons() throws Exception {
        // Runs before the activity is built, so no editor state from an earlier test in this
        // sandbox is reused.
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        EditorSingletons.close(controller);
    }

    /**
     * With a null action the module gets no internal_events key at all, so module("ShapeModule",
     * "Plain", null) yields only the type and title; the strings go in unescaped, so they must not
     * hold quotes.
     */
    private static String module(String type, String title, String action) {
        return "{\"internal_type\":\"" + type + "\",\"internal_title\":\"" + title + "\""
                + (action == null ? "" : ",\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"" + action + "\"}]") + "}";
    }

    @Test
    public void listsTheShortcutsAndOpensThePickerOfATappedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        // The preset is written under the space's display name before the activity starts, so the
        // editor finds it when it loads.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Shortcuts\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[" + module("TextModule", "Call", "LAUNCH_SHORTCUT") + ","
                    + module("ShapeModule", "Plain", null) + "," + module("TextModule", "Notes", "LAUNCH_ACTIVITY") + "]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup();
        editor = controller.get();
        // Polls up to 200 times, 25 ms apart (about five seconds), until the title equals the
        // preset's title; on time-out the loop just ends and the later lines fail.
        for (int i = 0; i < 200 && (editor.getTitle() == null || !"Shortcuts".equals(editor.getTitle().toString())); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        // Null asks for the root module, whose children the page items are compared with.
        RootLayerModule root = (RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null);

        // The root's pages scroll to their end, the shortcuts page
        Fragment settings = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        ViewPager pager = settings.getView().findViewById(R.id.editor_pager);
        // Count minus one is the last page; with four pages it selects index 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        ShortcutListPrefFragment page = null;
        // More than one page fragment can be alive in the child manager, so only the resumed one
        // counts as the page on screen.
        for (Fragment f : settings.getChildFragmentManager().getFragments()) {
            if (f instanceof ShortcutListPrefFragment && f.isResumed()) {
                page = (ShortcutListPrefFragment) f;
            }
        }
        assertTrue("the last page is the shortcuts page", page != null);

        // The two modules with an intent action, in the tree's order; the plain shape has none
        assertEquals(2, page.getItems().size());
        // Index 0 is Call and index 2 is Notes; index 1, the shape without events, is skipped, so
        // the second item maps to the third module.
        assertEquals(root.getModules()[0], ((TouchActionItem) page.getItems().get(0)).getTouchEvent().getModule());
        assertEquals(root.getModules()[2], ((TouchActionItem) page.getItems().get(1)).getTouchEvent().getModule());

        // A tap on the second shortcut's row opens the activity picker for its event, over its
        // module's settings
        RecyclerView rows = page.getView().findViewById(R.id.list);
        // Measuring and laying out by hand makes the rows exist as children; without it getChildAt
        // would find no row to tap.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 3000);
        // Child 1 is the second row, the Notes module, whose value view is the one that opens the
        // picker.
        rows.getChildAt(1).findViewById(R.id.value).performClick();
        ShadowLooper.idleMainLooper();
        Fragment picker = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        assertTrue(picker instanceof ActivityPickerExpandableFragment);
        assertEquals(root.getModules()[2].getId(), picker.getArguments().getString("org.lansaza.args.editor.MODULE_ID"));
        // Popping applies at once, so the container then holds the fragment that the picker was
        // shown over.
        editor.getSupportFragmentManager().popBackStackImmediate();
        Fragment open = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        assertEquals(root.getModules()[2], ((ModuleSettingsFragment) open).getModule());
    }
}
