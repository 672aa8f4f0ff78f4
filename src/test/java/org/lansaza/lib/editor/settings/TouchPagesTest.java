package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lansaza.lib.editor.settings.ModulePagesTest.keys;
import static org.lansaza.lib.editor.settings.ModulePagesTest.pick;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;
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
import org.lansaza.lib.editor.TouchEventEditorFragment;
import org.lansaza.lib.editor.expression.EditorView;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.options.TouchAction;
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
 * A text module's Touch page in the editor lists its touch events, adds one and deletes it; an
 * event's page sets its action and the fields the action uses: a tap on the preview runs it, and
 * the saved preset holds it. The root layer of a wallpaper takes no touch and has no Touch page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation), apart from the other editor tests
@Config(instrumentedPackages = "org.lansaza.lib.editor.touch.none")
public class TouchPagesTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    private SpaceId space;

    @Before
    public void dropEditorSingletons() throws Exception {
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        EditorSingletons.close(controller);
    }

    /**
     * Opens the editor on a preset with a switch global and a text module of the events, and
     * shows the module's Touch page.
     */
    private EventListPrefFragment openTouchPage(String events) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Touch\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"globals_list\":{\"sw\":{\"type\":\"SWITCH\",\"value\":0}},"
                    + "\"internal_flows\":[{\"id\":\"F1\",\"name\":\"Hello\",\"triggers\":[{\"id\":\"T1\",\"type\":\"T_MANUAL\"}],"
                    + "\"actions\":[{\"id\":\"A1\",\"type\":\"A_FORMULA\",\"params\":{\"formula\":\"hello\"}}]}],"
                    + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"position_anchor\":\"CENTER\","
                    + "\"text_expression\":\"$gv(sw)$\",\"text_size\":80,\"internal_events\":" + events + "}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup();
        editor = controller.get();
        ModulePagesTest.await(() -> editor.getTitle() != null && "Touch".equals(editor.getTitle().toString()));
        editor.openFragment(touchSection(text()).getEditorClass(), text()).show();
        ShadowLooper.idleMainLooper();
        return (EventListPrefFragment) shown();
    }

    /** The module's page titled Touch, or null. */
    private RenderModule.Section touchSection(RenderModule module) {
        for (RenderModule.Section section : module.getPreferenceSections()) {
            if (editor.getString(R.string.editor_common_touch).equals(section.getTitle3())) {
                return section;
            }
        }
        return null;
    }

    private RootLayerModule root() {
        return (RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null);
    }

    private RenderModule text() {
        return root().getModules()[0];
    }

    private Fragment shown() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
    }

    /** Taps the event's row on the Touch page; returns the event's page that it opens. */
    private TouchPrefFragment openEvent(EventListPrefFragment list) {
        ModulePagesTest.rows(list).get(0).findViewById(R.id.value).performClick();
        ShadowLooper.idleMainLooper();
        Fragment open = shown();
        assertTrue(open instanceof TouchEventEditorFragment);
        return (TouchPrefFragment) open.getChildFragmentManager().getFragments().get(0);
    }

    @Test
    public void theTouchPageAddsAnEventAndDeletesIt() throws Exception {
        EventListPrefFragment list = openTouchPage("[]");
        assertEquals(EventListPrefFragment.class, touchSection(text()).getEditorClass());
        assertNull(touchSection(root()));
        assertEquals(0, ModulePagesTest.rows(list).size());

        // Add lists a new event, a single tap with no action, which opens its page
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals(1, text().getJsonArray(RenderModule.PREF_EVENTS).size());
        assertEquals(1, ModulePagesTest.rows(list).size());
        assertEquals(TouchAction.NONE.label(editor), valueOf(ModulePagesTest.rows(list).get(0)));
        assertNotNull(openEvent(list));

        // Back on the Touch page, the row's check box selects it and delete removes the event
        editor.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        list = (EventListPrefFragment) shown();
        ModulePagesTest.rows(list).get(0).findViewById(R.id.checkbox).performClick();
        list.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        assertEquals(0, text().getJsonArray(RenderModule.PREF_EVENTS).size());
        assertNull(text().getTouchEvents());
        assertEquals(0, list.getItems().size());
    }

    @Test
    public void anEventsActionRunsOnATapOfThePreviewAndIsSaved() throws Exception {
        TouchPrefFragment page = openEvent(openTouchPage("[{\"type\":\"SINGLE_TAP\",\"action\":\"NONE\"}]"));
        assertEquals(List.of("type", "action"), keys(page));

        // Switch global shows the global's row, which picks the switch
        pick(page, "action", TouchAction.SWITCH_GLOBAL.label(editor));
        ModulePagesTest.row(page, "switch").findViewById(R.id.value).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("sw", text().getTouchEventObject(0).get("switch").getAsString());

        // A tap on the text in the preview turns the switch on
        View preview = editor.findViewById(R.id.preview_image);
        View view = text().getView();
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("1", String.valueOf(root().getGlobalValue("sw")));

        // Open link shows the link's row instead; the link, typed in the formula editor, is the event's
        pick(page, "action", TouchAction.OPEN_LINK.label(editor));
        assertEquals(List.of("type", "action", "url"), keys(page));
        ModulePagesTest.row(page, "url").findViewById(R.id.value).performClick();
        ShadowLooper.idleMainLooper();
        ExpressionEditorFragment formula = (ExpressionEditorFragment) shown();
        ((EditorView) formula.getView().findViewById(R.id.formula_editor)).insertText("https://example.org", true);
        formula.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org", text().getTouchEvents().get(0).getUrl());

        // Saved, the preset holds the event's new action
        shadowOf(editor).clickMenuItem(R.id.action_save);
        ModulePagesTest.await(() -> saved().contains("OPEN_LINK"));
        assertTrue(saved().contains("https://example.org"));
        assertFalse(saved().contains("SWITCH_GLOBAL"));
    }

    @Test
    public void theRunFlowActionPicksAFlowFromItsList() throws Exception {
        TouchPrefFragment page = openEvent(openTouchPage("[{\"type\":\"SINGLE_TAP\",\"action\":\"NONE\"}]"));
        pick(page, "action", TouchAction.TRIGGER_FLOW.label(editor));
        ModulePagesTest.row(page, "flow_id").findViewById(R.id.value).performClick();
        AlertDialog flows = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(flows.getListView().isShown());
        flows.getListView().performItemClick(null, 0, 0);
        assertEquals("F1", text().getTouchEventObject(0).get("flow_id").getAsString());
    }

    /** The value that the row shows. */
    private static String valueOf(View row) {
        return ((TextView) row.findViewById(R.id.value)).getText().toString();
    }

    /** The space's saved preset. */
    private String saved() {
        try (InputStream in = LocalConfigProvider.HELPER.openInputStream(RuntimeEnvironment.getApplication(), "config", space.getDisplayName())) {
            return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
