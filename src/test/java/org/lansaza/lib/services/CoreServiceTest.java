/*
 * Runs the core service under Robolectric and checks two of its data paths end to end: broadcast
 * variables, sent as intents by another app or by a preset flow, and the day's traffic total, both
 * read back through TemplateParser formulas. bindCoreService must run first in each test. It
 * registers the service's binder for bind requests, makes the broadcast and traffic brokers exist,
 * and drains the main looper so their connections complete. Every send or sleep is followed by
 * idling the main looper, because receivers and service callbacks only run when that looper runs.
 */
package org.lansaza.lib.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.ForwardingKContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.utils.UnitHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Variables that other apps and flows broadcast, and the day's traffic, kept by the core service
 * that the brokers bind, and read by formulas.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    /** Serves the core service to the brokers' binds, as Android does for the declared service. */
    public static void bindCoreService(Application app) {
        // setupService runs the service's creation, and its onBind result is what every later
        // bindService for that component receives.
        CoreService core = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                core.onBind(new Intent(app, CoreService.class)));
        // The returned brokers are discarded; the calls are made so that both brokers exist, and
        // have asked to bind, before any formula reads them.
        BrokerManager.getInstance(app).getBroker(BrokerType.BROADCAST);
        BrokerManager.getInstance(app).getBroker(BrokerType.TRAFFIC);
        // Delivers the pending service connections to the two brokers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call builds a fresh parser over the given context, so no parse state carries from one
     * evaluation to the next.
     */
    public static String eval(KContext ctx, String text) {
        return new TemplateParser(ctx).setText(text).evaluate();
    }

    @Test
    public void sentVariablesShowInBroadcastFormulas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindCoreService(app);
        RenderContext ctx = new RenderContext.RenderContextBuilder(app).withPresetJson(null).build();

        // From another app: one variable, and two as arrays
        app.sendBroadcast(new Intent("org.lansaza.action.SEND_VAR")
                .putExtra("org.lansaza.action.EXT_NAME", "other")
                .putExtra("org.lansaza.action.VAR_NAME", "a").putExtra("org.lansaza.action.VAR_VALUE", "1")
                .putExtra("org.lansaza.action.VAR_NAME_ARRAY", new String[]{"b", "c"})
                .putExtra("org.lansaza.action.VAR_VALUE_ARRAY", new String[]{"2", "3"}));
        // Broadcast delivery happens only when the main looper runs; without this idle the br
        // lookups below would find nothing yet.
        shadowOf(Looper.getMainLooper()).idle();
        // The single extras and the two arrays in the same intent all land under the extension
        // name "other", so a, b and c read back as 1, 2 and 3.
        assertEquals("1 2 3", eval(ctx, "$br(other, a)$ $br(other, b)$ $br(other, c)$"));
        // A value that holds a formula is evaluated; any other shows as sent
        app.sendBroadcast(new Intent("org.lansaza.action.SEND_VAR")
                .putExtra("org.lansaza.action.EXT_NAME", "other")
                .putExtra("org.lansaza.action.VAR_NAME_ARRAY", new String[]{"price", "case"})
                .putExtra("org.lansaza.action.VAR_VALUE_ARRAY", new String[]{"$4 a pack", "$tc(up, clear)$"}));
        shadowOf(Looper.getMainLooper()).idle();
        // "$4 a pack" starts with a dollar sign but is not a whole formula, so it shows unchanged,
        // while "$tc(up, clear)$" is evaluated to "CLEAR".
        assertEquals("$4 a pack|CLEAR", eval(ctx, "$br(other, price)$|$br(other, case)$"));

        // A flow's send action to a widget preset, under this app's preset extension, from a space
        KContext space = new ForwardingKContext(ctx) {
            // Only isPreview is overridden, so the flow runs as on a live space; every other call
            // forwards to ctx.
            @Override
            public boolean isPreview() {
                return false;
            }
        };
        // One manual flow: A1 yields the formula result "hello" and A2 sends it under the name "v"
        // with mode "kwgt", which is read back below under the extension "klwp".
        RootLayerModule root = new Preset(space, "{\"preset_info\":{\"version\":13},\"preset_root\":{\"internal_flows\":[{"
                + "\"id\":\"F\",\"name\":\"F\",\"triggers\":[{\"id\":\"T\",\"type\":\"T_MANUAL\"}],\"actions\":["
                + "{\"id\":\"A1\",\"type\":\"A_FORMULA\",\"params\":{\"formula\":\"hello\"}},"
                + "{\"id\":\"A2\",\"type\":\"A_SEND_DATA\",\"params\":{\"mode\":\"kwgt\",\"name\":\"v\"}}]}]}}").getRootModule();
        root.triggerFlow("F");
        // The flow finishes off the test thread, so this polls up to 100 times, 100 ms apart
        // (about 10 s), idling the looper each time so the broadcast is delivered; the assertion
        // after the loop reports a timeout.
        for (int i = 0; i < 100 && !"hello".equals(eval(ctx, "$br(klwp, v)$")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("hello", eval(ctx, "$br(klwp, v)$"));
    }

    @Test
    public void trafficSumCountsTheDaysBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindCoreService(app);
        RenderContext ctx = new RenderContext.RenderContextBuilder(app).withPresetJson(null).build();
        // First readings: 1000 bytes received and 1000 sent.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        // The result is ignored; this evaluation only takes the first reading.
        eval(ctx, "$ts(trx, a, r0d)$");
        // A second reading, a second later: 2048 more bytes received
        Thread.sleep(1100);
        // Wall time passes over one second and the looper clock advances two, so the next
        // evaluation comes after the first on both clocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowTrafficStats.setTotalRxBytes(3048);
        ShadowTrafficStats.setTotalTxBytes(1500);
        // Received went from 1000 to 3048, a rise of 2048, while sent rose by 500; the expected
        // text holds 2048 alone, so "trx" here counts received bytes, formatted through formatSize
        // with the "a" unit.
        assertEquals(String.valueOf(UnitHelper.formatSize(2048, UnitHelper.SizeUnit.fromString("a"))), eval(ctx, "$ts(trx, a, r0d)$"));
    }
}
