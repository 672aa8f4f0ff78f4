/*
 * Checks under Robolectric that a flow edited from a layer's flows page is written back onto the
 * layer. The test writes a preset with one flow of two actions into the local config store and
 * starts the editor on it. It opens the flows page on the root module and clicks the flow's row.
 * The recorded start is then run as a real flow editor activity, which reorders the actions and
 * finishes. Its result is handed back to the editor by hand, after which the root module's flow
 * must hold the new action order.
 */
package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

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
import org.lansaza.lib.floweditor.FlowEditorActivity;
import org.lansaza.lib.floweditor.ui.FlowEditorEvent;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.flows.FlowsTest;
import org.lansaza.lib.render.flows.RenderFlow2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A layer's flows page in the editor lists the layer's flows; a flow's row opens the flow editor,
 * and the flow edited there takes the place of the layer's flow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (the validator, which this test does not run, instrumented), as the other editor tests have.
@Config(instrumentedPackages = "org.lansaza.lib.editor.validate")
public class FlowRListPrefFragmentTest {

    @Test
    public void aFlowEditedFromTheFlowsPageIsPutOnTheLayer() throws Exception {
        // The editor singletons outlive a test, so they are dropped first; otherwise the session
        // could still point at an earlier test's application and files.
        EditorSingletons.drop();
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        // The editor reads its preset from the local config store under the space's display name,
        // so the preset JSON is written there before the activity starts.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            // One flow F1 with a manual trigger and two actions, A1 first and AX second; the final
            // assertion expects this order reversed.
            out.write(("{\"preset_info\":{\"title\":\"Flows\",\"version\":13},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"internal_flows\":[{\"id\":\"F1\",\"name\":\"Hello\",\"triggers\":[{\"id\":\"T1\",\"type\":\"T_MANUAL\"}],"
                    + "\"actions\":[{\"id\":\"A1\",\"type\":\"A_FORMULA\",\"params\":{\"formula\":\"hello\"}},"
                    + "{\"id\":\"AX\",\"type\":\"A_GLOBAL\",\"params\":{\"global\":\"x\",\"store_mode\":\"TEXT\"}}]}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // setup() takes the activity through create, start and resume, which starts the preset
        // load.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space))
                .setup().get();
        // Loading finishes asynchronously and the activity title becomes the preset title, so
        // waiting for "Flows" means the render module tree exists.
        FlowsTest.await(() -> editor.getTitle() != null && "Flows".equals(editor.getTitle().toString()));
        RenderModule root = EditorInstance.getInstance(editor).getRenderModule(null);
        // The flows page is opened on the root module, the module whose flows the preset defines.
        editor.openFragment(FlowRListPrefFragment.class, root).show();
        ShadowLooper.idleMainLooper();

        // The page has a row for the flow; it opens the flow editor on it
        RecyclerView list = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container)
                .getView().findViewById(R.id.list);
        // A height spec of 0 is UNSPECIFIED, so the list measures to its full content. The tall
        // layout then binds every row, and exactly one row is expected for the single flow.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, 10000);
        assertEquals(1, list.getChildCount());
        // Robolectric records the started activity instead of launching it, so the next line reads
        // the intent that the click sent for a result.
        list.getChildAt(0).findViewById(R.id.value).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // The intent is resolved through the package manager so the check holds whether it names
        // the class directly or not.
        assertEquals(FlowEditorActivity.class.getName(),
                context.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name);

        // The set-global action is moved first and the flow saved
        FlowEditorActivity flowEditor = Robolectric.buildActivity(FlowEditorActivity.class, new Intent(started.intent)).setup().get();
        // Moving AX relative to A1 turns the order A1, AX into AX, A1, as the last assertion
        // checks.
        flowEditor.onEvent(new FlowEditorEvent.MoveAction("AX", "A1"));
        // Finish(true) saves the flow and ends the activity with a result.
        flowEditor.onEvent(new FlowEditorEvent.Finish(true));
        // Finishing may be posted, so the test waits rather than reading the result at once.
        FlowsTest.await(flowEditor::isFinishing);
        // Robolectric does not route results between activities itself; the flow editor's result
        // code and intent are passed to the editor's result handler here.
        shadowOf(editor).receiveResult(started.intent, shadowOf(flowEditor).getResultCode(), shadowOf(flowEditor).getResultIntent());

        // RESULT_OK shows the flow editor saved rather than cancelled.
        assertEquals(Activity.RESULT_OK, shadowOf(flowEditor).getResultCode());
        // The layer's flow F1 now lists its actions as AX then A1, proving the edited flow
        // replaced the original.
        assertEquals(List.of("AX", "A1"),
                ((FlowsContext) root).getFlow("F1").getActions().stream().map(RenderFlow2::getId).toList());
    }
}
