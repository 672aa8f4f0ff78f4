/*
 * Each test builds one flow into a fixed preset with load, starts it by a trigger or by
 * triggerFlow, and waits with await while the main looper and the flow threads run. Values pass
 * along a flow's actions: the final A_GLOBAL action on x stores the value of the action before it,
 * which the text module then shows. Some tests watch the task queues that runs use, found by a
 * pool name joined to the root's id.
 */
package org.lansaza.lib.render.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.ForwardingKContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.taskqueue.TaskQueue;
import org.lansaza.lib.taskqueue.TaskResult;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Flows of a preset, loaded as a space loads it: triggers start them, actions change globals that a
 * text module shows, fetch from the web and send broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowsTest {

    @After
    public void resetClock() {
        // Tests that fix the clock rely on this reset so a later test sees system time again.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void formulaTriggerRunsFlowThatSetsGlobal() {
        // The flow triggers when the value of $gv(y)$ changes, then runs the formula "changed" and
        // stores its value into x.
        RootLayerModule root = load(flow("F1", "{\"id\":\"T1\",\"type\":\"T_FORMULA\",\"params\":{\"formula\":\"$gv(y)$\"}}",
                formula("changed"), setX("")));
        assertEquals("start", text(root));
        // Changing y from "0" to "1" changes the trigger formula's value.
        root.setGlobalValue("y", "1");
        await(() -> "changed".equals(text(root)));
    }

    @Test
    public void webGetStoresAnswerInGlobal() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("42"));
            RootLayerModule root = load(flow("F2", MANUAL,
                    "{\"id\":\"A1\",\"type\":\"A_WGET\",\"params\":{\"uri\":\"" + server.url("/v") + "\"}}",
                    setX(",\"store_mode\":\"TEXT\"")));
            root.triggerFlow("F2");
            await(() -> "42".equals(text(root)));
            // The request must have reached the server with the path of the URI.
            assertEquals("/v", server.takeRequest(1, TimeUnit.SECONDS).getPath());

            // a POST of the Json data type says so
            server.enqueue(new MockResponse().setBody("ok"));
            RootLayerModule post = load(flow("F7", MANUAL, "{\"id\":\"A1\",\"type\":\"A_WGET\",\"params\":{\"uri\":\"" + server.url("/p")
                    + "\",\"method\":\"POST\",\"data_type\":\"Json\",\"data\":\"{}\"}}", setX(",\"store_mode\":\"TEXT\"")));
            post.triggerFlow("F7");
            await(() -> "ok".equals(text(post)));
            // A POST with data_type Json must carry this Content-Type header.
            assertEquals("application/json; charset=utf-8", server.takeRequest(1, TimeUnit.SECONDS).getHeader("Content-Type"));
        }
    }

    @Test
    public void formulaActionFetchesWebContentInTheEditor() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("fetched"));
            // The editor's preview queues content loads, so the action fetches them itself
            RootLayerModule root = load(flow("F6", MANUAL, formula("$wg(\\\"" + server.url("/w") + "\\\", raw)$"), setX("")), true);
            root.triggerFlow("F6");
            await(() -> "fetched".equals(text(root)));
        }
    }

    @Test
    public void cronTriggerFiresAtItsNextTime() {
        // The fixed clock reads 11:59, one minute before the daily cron time of 12:00.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 1, 1, 11, 59).getMillis());
        RootLayerModule root = load(flow("F3", "{\"id\":\"T1\",\"type\":\"T_CRON\",\"params\":{\"cron_string\":\"0 12 * * *\"}}",
                formula("fired"), setX("")));
        List<TaskResult<String>> checks = new CopyOnWriteArrayList<>();
        root.update(UpdateFlags.FLAG_UPDATE_CLOCK);
        // Listens on this root's update queue, named by its id, on the trampoline scheduler so
        // results are added on the thread that emits them.
        TaskQueue.Companion.<String>getOrCreate("flows_update_pool_" + root.getId(), null)
                .observeResults(Schedulers.trampoline()).subscribe(checks::add);
        // The first check only schedules the next time
        await(() -> !checks.isEmpty());
        // The first check's result is an empty string, and the text is still unchanged.
        assertEquals("", checks.get(0).getResultValue());

        // Moving the clock past 12:00 makes the next clock update fire the flow.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 1, 1, 12, 1).getMillis());
        root.update(UpdateFlags.FLAG_UPDATE_CLOCK);
        await(() -> "fired".equals(text(root)));
    }

    @Test
    public void stopIfStopsTheRestOfTheFlow() {
        RootLayerModule root = load(flow("F4", MANUAL,
                "{\"id\":\"A1\",\"type\":\"A_STOP_IF\",\"params\":{\"condition\":\"1\"}}", formula("after"), setX("")));
        root.triggerFlow("F4");
        List<TaskResult<Object>> runs = new CopyOnWriteArrayList<>();
        // The job queue that runs this root's flows.
        TaskQueue.Companion.<Object>getOrCreate("flows_job_pool_" + root.getId(), null)
                .observeResults(Schedulers.trampoline()).subscribe(runs::add);
        await(() -> !runs.isEmpty());
        // A run's task id is the flow id plus "_exec".
        assertEquals("F4_exec", runs.get(0).getTaskId());
        // The run's Result, a failure with the action's CancellationException
        assertTrue(String.valueOf(runs.get(0).getResultValue()).contains(CancellationException.class.getName()));
        // x keeps "start" because the store after the stop never ran.
        assertEquals("start", text(root));
    }

    @Test
    public void sendActionBroadcastsTheValue() {
        RootLayerModule root = load(flow("F5", MANUAL, formula("hello"),
                "{\"id\":\"A2\",\"type\":\"A_SEND_DATA\",\"params\":{\"action\":\"org.test.PING\",\"name\":\"v\"}}"));
        root.triggerFlow("F5");
        // Robolectric's shadow records each broadcast the app sends, and await polls that list.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        await(() -> !sent.isEmpty());
        assertEquals("org.test.PING", sent.get(0).getAction());
        assertEquals("hello", sent.get(0).getStringExtra("v"));
    }

    /**
     * A manual trigger, so these flows run only when triggerFlow is called.
     */
    private static final String MANUAL = "{\"id\":\"T1\",\"type\":\"T_MANUAL\"}";

    /**
     * Builds a flow whose id and name are both the given id, with one trigger and the actions
     * joined in order.
     */
    private static String flow(String id, String trigger, String... actions) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + id + "\",\"triggers\":[" + trigger + "],\"actions\":["
                + String.join(",", actions) + "]}";
    }

    private static String formula(String text) {
        // The id is "A" plus the text's hash code, so two formula actions in one flow need
        // different texts to get different ids.
        return "{\"id\":\"A" + text.hashCode() + "\",\"type\":\"A_FORMULA\",\"params\":{\"formula\":\"" + text + "\"}}";
    }

    private static String setX(String moreParams) {
        // moreParams is pasted inside params after the global name, so it must be empty or start
        // with a comma.
        return "{\"id\":\"AX\",\"type\":\"A_GLOBAL\",\"params\":{\"global\":\"x\"" + moreParams + "}}";
    }

    /** A preset with globals x and y, a text module showing x, and the flow; in a space's context or the editor's preview. */
    private static RootLayerModule load(String flow) {
        return load(flow, false);
    }

    /**
     * Always builds a context with no preset JSON. Outside the preview it wraps that context so
     * isPreview answers false, as it does in a space.
     */
    private static RootLayerModule load(String flow, boolean preview) {
        KContext base = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(null).build();
        KContext space = preview ? base : new ForwardingKContext(base) {
            @Override
            public boolean isPreview() {
                return false;
            }
        };
        String json = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
                + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"$gv(x)$\"}],"
                + "\"globals_list\":{\"x\":{\"type\":\"TEXT\",\"title\":\"x\",\"index\":0,\"value\":\"start\"},"
                + "\"y\":{\"type\":\"TEXT\",\"title\":\"y\",\"index\":1,\"value\":\"0\"}},"
                + "\"internal_flows\":[" + flow + "]}}";
        // Global x starts as "start" and y as "0", and the one text module shows x.
        return new Preset(space, json).getRootModule();
    }

    private static String text(RootLayerModule root) {
        return root.getModules()[0].getSummary();
    }

    /** Lets the main looper and the flow threads run until [done] holds, for at most 10 s. */
    public static void await(BooleanSupplier done) {
        // Runs up to 100 rounds, each running the main looper's tasks due within 100 ms and then
        // sleeping 100 ms for the flow threads, and stops early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of ending the wait quietly.
                throw new AssertionError(e);
            }
        }
        // Fails when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }
}
