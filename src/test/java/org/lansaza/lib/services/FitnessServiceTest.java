/*
 * Checks the path from the fitness history to formulas. The manifest must resolve the fitness
 * service's bind action to FitnessService, the test serves that service's binder for the bind, and
 * the fitness broker then reads step and distance totals through it. Readings arrive in the
 * background, so every read is retried while the main looper is idled between tries. Data goes in
 * through Fitness.HistoryApi with a null client, and the same data is then seen both by the
 * broker's direct reads and by a TextModule's fd formula.
 */
package org.lansaza.lib.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.FitnessBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The day's steps and distance in the fitness history, read by the fitness broker (the source of
 * the "fd" formulas) through the fitness service that it binds.
 */
@RunWith(RobolectricTestRunner.class)
public class FitnessServiceTest {

    /** Reads steps and distance until they give the expected values (the client connects and reads in the background). */
    private static String readUntil(FitnessBroker broker, long start, long end, String expected) throws InterruptedException {
        // value starts null, so the loop always reads at least once.
        String value = null;
        // At most 50 tries, 50 ms apart (about 2.5 s); the last value is returned even when it
        // never matched, so the caller's assertEquals shows what was actually read.
        for (int i = 0; i < 50 && !expected.equals(value); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Steps and distance are joined by one space, e.g. "3200 2400"; null and
            // Integer.MIN_VALUE are passed for the remaining two parameters as they stand.
            value = broker.getSteps(start, end, null, Integer.MIN_VALUE) + " " + broker.getDistance(start, end, null, Integer.MIN_VALUE);
        }
        return value;
    }

    /**
     * A set of the given type with one data point spanning start to end in milliseconds and
     * holding one float value.
     */
    private static DataSet dataSet(DataType type, long start, long end, float value) {
        DataSet set = DataSet.create(type);
        set.add(set.createDataPoint().setTimeInterval(start, end, TimeUnit.MILLISECONDS).setFloatValues(value));
        return set;
    }

    @Test
    public void todaysStepsAndDistanceReachTheFitnessBroker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android serves the broker's bind by the service declared for the action
        Intent bind = new Intent(IFitnessService.DESCRIPTOR).setPackage(app.getPackageName());
        // Resolving the intent through the package manager proves the manifest declares
        // FitnessService for this action in this package.
        ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
        assertEquals(FitnessService.class.getName(), found.serviceInfo.name);
        FitnessService service = Robolectric.setupService(FitnessService.class);
        // Any bind to FitnessService now receives this binder, so the broker reaches the service
        // set up just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FitnessService.class),
                service.onBind(bind));
        // Getting the broker starts its bind, and the idle that follows delivers the connection.
        FitnessBroker broker = (FitnessBroker) BrokerManager.getInstance(app).getBroker(BrokerType.FITNESS);
        shadowOf(Looper.getMainLooper()).idle();
        // today is local midnight and tomorrow 86,400,000 ms (24 hours) later, so the range is the
        // whole local day.
        long today = new DateTime().withTimeAtStartOfDay().getMillis(), tomorrow = today + 86400000;

        // No data yet: nothing walked today
        assertEquals("0 0", readUntil(broker, today, tomorrow, "0 0"));

        // A walk this morning, with its steps and distance, reaches the history
        long walk = today + 300000;
        // The walk starts 300,000 ms (5 minutes) after midnight and its activity segment lasts
        // 1,800,000 ms (30 minutes), marked as walking.
        DataSet segment = DataSet.create(DataType.TYPE_ACTIVITY_SEGMENT);
        segment.add(segment.createDataPoint().setTimeInterval(walk, walk + 1800000, TimeUnit.MILLISECONDS));
        segment.getDataPoints().get(0).getValue(Field.FIELD_ACTIVITY).setActivity("walking");
        Fitness.HistoryApi.insertData(null, segment);
        // Two 15-minute step deltas of 1500 and 1700 sum to 3200 over the walk.
        Fitness.HistoryApi.insertData(null, dataSet(DataType.TYPE_STEP_COUNT_DELTA, walk, walk + 900000, 1500));
        Fitness.HistoryApi.insertData(null, dataSet(DataType.TYPE_STEP_COUNT_DELTA, walk + 900000, walk + 1800000, 1700));
        // One distance delta of 2400.5 over the whole walk, which the broker reports as 2400.
        Fitness.HistoryApi.insertData(null, dataSet(DataType.TYPE_DISTANCE_DELTA, walk, walk + 1800000, 2400.5f));

        // Read over a range that starts at the walk (the day's totals are kept for 5 minutes)
        assertEquals("3200 2400", readUntil(broker, walk, tomorrow, "3200 2400"));

        // A text module's formula shows the day's steps and distance
        RenderContext ctx = new RenderContext.RenderContextBuilder(app).withPresetJson(null).build();
        // The preset's only module is a TextModule holding the fd formulas, so getModules()[0] is
        // that module.
        RenderModule text = ((RootLayerModule) new Preset(ctx, "{\"preset_info\":{\"version\":13},\"preset_root\":{"
                + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"$fd(steps)$ steps, $fd(dist)$ m\"}]}}")
                .getRootModule()).getModules()[0];
        String shown = null;
        // The summary is polled the same way, up to 50 times 50 ms apart, until the evaluated text
        // appears.
        for (int i = 0; i < 50 && !"3200 steps, 2400 m".equals(shown); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = text.getSummary();
        }
        assertEquals("3200 steps, 2400 m", shown);
    }
}
