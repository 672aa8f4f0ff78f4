/*
 * Tests that drive the flow editor screen through its intent extras, then either push UI events
 * into the activity's onEvent or call its view model directly. Each test must call open first,
 * because open fills the activity and model fields. Results are read in two ways: from the view
 * model's state flow, or from the Compose semantics tree that texts walks. FlowsTest.await polls
 * until asynchronous work such as task edits, test runs or finishing has settled. The @Before hook
 * clears EditorSingletons so that module state left by one test never reaches the next.
 */
package org.lansaza.lib.floweditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.floweditor.ui.FlowEditorEvent;
import org.lansaza.lib.floweditor.ui.FlowEditorViewModel;
import org.lansaza.lib.render.FlowsLayerModule;
import org.lansaza.lib.render.flows.FlowsTest;
import org.lansaza.lib.render.flows.RenderFlow;
import org.lansaza.lib.render.flows.RenderFlow2;
import org.lansaza.lib.render.flows.params.RenderFlowParamData;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The flow editor, started as a flow's row starts it, on a flow of a manual trigger and two actions
 * (a formula giving "hello", then setting the global x): it lists them, edits and returns the flow,
 * test-runs it through the flow executor, checks parameters and copies the flow.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (another instrumentation): the flow threads' static state that the tests
// before it leave in a shared sandbox kept its test runs from showing their log.
@Config(instrumentedPackages = "org.lansaza.lib.floweditor")
public class FlowEditorActivityTest {

    /**
     * One text global, x, whose value starts as "start". The AX action stores into x, so the tests
     * watch x change away from this value.
     */
    private static final String GLOBALS = "{\"x\":{\"type\":\"TEXT\",\"title\":\"x\",\"index\":0,\"value\":\"start\"}}";

    /**
     * Builds flow F1 with a manual trigger T1 and two actions: firstAction, then AX, which stores
     * the previous result into global x in TEXT mode. So whatever firstAction yields ends up in x.
     */
    private static String flow(String firstAction) {
        return "{\"id\":\"F1\",\"name\":\"F1\",\"triggers\":[{\"id\":\"T1\",\"type\":\"T_MANUAL\"}],\"actions\":["
                + firstAction + ",{\"id\":\"AX\",\"type\":\"A_GLOBAL\",\"params\":{\"global\":\"x\",\"store_mode\":\"TEXT\"}}]}";
    }

    /**
     * Action A1, a formula whose result is the text "hello".
     */
    private static final String FORMULA = "{\"id\":\"A1\",\"type\":\"A_FORMULA\",\"params\":{\"formula\":\"hello\"}}";

    /**
     * Set by open and read by every test and helper, so nothing here works before open has run.
     */
    private Activity activity;
    private FlowEditorViewModel model;

    /** The flow runs in the editor's module of that id: a preset that an earlier test left open there is dropped. */
    @Before
    public void dropEditorSingletons() throws Exception {
        EditorSingletons.drop();
    }

    /**
     * Starts the editor the way a flow row does: by an implicit action scoped to this package,
     * rather than by naming the class.
     */
    private void open(String flow) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("org.lansaza.DIALOG_FLOW_EDITOR").setPackage(context.getPackageName())
                .putExtra("org.lansaza.extra.FLOW_EDITOR_FLOW", flow)
                .putExtra("org.lansaza.extra.GLOBALS", GLOBALS)
                .putExtra("org.lansaza.extra.MODULE_ID", "root");
        // Resolving the intent through the package manager checks the manifest's intent filter,
        // not only the activity class.
        assertEquals(FlowEditorActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the activity through create, start and resume, so the screen is composed
        // before the view model is fetched.
        activity = Robolectric.buildActivity(FlowEditorActivity.class, intent).setup().get();
        // With the activity as owner, ViewModelProvider returns the same instance the screen
        // already created, so state read here is the screen's state.
        model = new ViewModelProvider((FlowEditorActivity) activity).get(FlowEditorViewModel.class);
        // Runs any work posted to the main looper during startup before a test reads the state or
        // the screen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheTriggerAndActions() {
        open(flow(FORMULA));
        List<String> texts = texts();
        // Section headings and the titles of the trigger and both actions must all appear. The
        // list goes into the message so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Triggers", "Manual", "Actions", "Formula", "Set global")));
    }

    @Test
    public void addChangeAndMoveComeBackInTheFlowWhichRuns() {
        open(flow(FORMULA));
        // Enqueuing an action opens an editing task for it asynchronously, so the next step waits
        // until a task state exists.
        model.enqueueAction("A_FORMULA");
        FlowsTest.await(() -> model.getStateFlow().getValue().getTaskState() != null);
        model.setParamValue("formula", "edited");
        // setParamValue applies asynchronously. The test waits until the open task's formula
        // parameter reads "edited" before applying it.
        FlowsTest.await(() -> "edited".equals(param("formula").getStringValue()));
        // Applying the task's data commits the new action to the flow and closes the task, so the
        // task state goes back to null.
        model.applyTaskData(model.getStateFlow().getValue().getTaskState().getTaskData());
        FlowsTest.await(() -> model.getStateFlow().getValue().getTaskState() == null);
        // Index 2 because the new action is added after the existing A1 and AX.
        RenderFlow2 added = model.getStateFlow().getValue().getFlow().getActions().get(2);
        // The new formula goes before the one giving "hello", so x is set from "hello" at the end
        ((FlowEditorActivity) activity).onEvent(new FlowEditorEvent.MoveAction(added.getId(), "A1"));
        ((FlowEditorActivity) activity).onEvent(new FlowEditorEvent.Finish(true));
        // Finish(true) returns the flow as the activity's result and finishes it.
        FlowsTest.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        RenderFlow result = RenderFlow.Companion.fromJson(shadowOf(activity).getResultIntent().getStringExtra("org.lansaza.extra.FLOW_EDITOR_FLOW"));
        // Expected order after the move: the new action, then A1, then AX.
        assertEquals(List.of(added.getId(), "A1", "AX"), result.getActions().stream().map(RenderFlow2::getId).toList());
        assertEquals("edited", result.getActions().get(0).getParams().get("formula").getValue());
        // Run as a preset's flow, the returned flow sets x
        FlowsLayerModule root = model.getLayerModule();
        // The returned flow is added to the view model's own layer module and triggered there by
        // id. The test waits until that run leaves "hello" in x.
        root.addFlow(result);
        root.triggerFlow("F1");
        FlowsTest.await(() -> "hello".equals(root.getGlobalValue("x")));
    }

    @Test
    public void testRunShowsTheGlobalSet() {
        open(flow(FORMULA));
        ((FlowEditorActivity) activity).onEvent(FlowEditorEvent.Test.INSTANCE);
        // The test run writes a log line for each global it sets, so the await waits for that line
        // in the screen's semantics texts.
        FlowsTest.await(() -> texts().contains("Global var x => hello"));
    }

    @Test
    public void testRunShowsWhatAWebGetFetched() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The mock server answers the first request with "42". The web get action fetches it
            // and AX stores it in x.
            server.enqueue(new MockResponse().setBody("42"));
            open(flow("{\"id\":\"A1\",\"type\":\"A_WGET\",\"params\":{\"uri\":\"" + server.url("/v") + "\"}}"));
            ((FlowEditorActivity) activity).onEvent(FlowEditorEvent.Test.INSTANCE);
            FlowsTest.await(() -> texts().contains("Global var x => 42"));
            // takeRequest waits at most one second, then the recorded request's path is checked
            // against the URL given to the action.
            assertEquals("/v", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        }
    }

    @Test
    public void anEmptyGlobalShowsItsError() {
        open(flow(FORMULA));
        ((FlowEditorActivity) activity).onEvent(new FlowEditorEvent.EditTask("AX"));
        FlowsTest.await(() -> texts().contains("x"));
        ((FlowEditorActivity) activity).onEvent(new FlowEditorEvent.SetParam("global", ""));
        FlowsTest.await(() -> texts().contains("Global not found"));
    }

    @Test
    public void copyPutsTheFlowOnTheClipboard() {
        open(flow(FORMULA));
        ((FlowEditorActivity) activity).onEvent(FlowEditorEvent.Copy.INSTANCE);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The clipboard holds the flow as JSON. Parsed back, it must equal the flow the view model
        // holds.
        RenderFlow copied = RenderFlow.Companion.fromJson(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(model.getStateFlow().getValue().getFlow(), copied);
    }

    /**
     * Finds a parameter of the open task by its spec id. This needs an open task; orElseThrow
     * fails when no parameter has that id.
     */
    private RenderFlowParamData<?> param(String id) {
        return model.getStateFlow().getValue().getTaskState().getTaskData().getParameters().stream()
                .filter(p -> p.getSpec().getId().equals(id)).findFirst().orElseThrow();
    }

    /** The texts the screen shows. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Starts from the Compose root found under the window's decor view and uses the unmerged
        // tree, so each node's own text is listed separately.
        collect(findRoot(activity.getWindow().getDecorView()).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        return texts;
    }

    /**
     * Depth first, each parent before its children. A node contributes every string of its Text
     * property and then its EditableText, so a text field can add both its label and its current
     * value.
     */
    private static void collect(SemanticsNode node, List<String> texts) {
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) {
            text.forEach(t -> texts.add(t.getText()));
        }
        AnnotatedString edited = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getEditableText());
        if (edited != null) {
            texts.add(edited.getText());
        }
        node.getChildren().forEach(child -> collect(child, texts));
    }

    /**
     * Depth-first search for the first view that is a Compose ViewRootForTest. Returns null when
     * no view qualifies, and texts would then fail.
     */
    private static ViewRootForTest findRoot(View view) {
        if (view instanceof ViewRootForTest) {
            return (ViewRootForTest) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewRootForTest root = findRoot(((ViewGroup) view).getChildAt(i));
                if (root != null) {
                    return root;
                }
            }
        }
        return null;
    }
}
