/*
 * Records two battery samples the way the broker does and checks that queryAt returns the newer
 * one. It then inserts 5000 rows with ids 1 to 5000 through the content resolver, which pushes the
 * table past its limit. Queries by id show that the oldest rows were dropped, while the newest
 * recorded sample is still returned.
 */
package org.lansaza.lib.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The battery samples that the battery broker records, kept by the stats provider, which keeps
 * the newest 5000.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsProviderTest {

    @Test
    public void keepsTheRecordedSamplesAndTruncates() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        battery(app, 80);
        // With null, queryAt gives the sample recorded last in this test.
        assertEquals(80, BatterySampleStore.queryAt(app, null).getLevel());
        battery(app, 20);
        assertEquals(20, BatterySampleStore.queryAt(app, null).getLevel());

        // Two recorded samples plus 5000 inserted rows make 5002, two over the limit. Ids 1 and 2
        // are the lowest, so they are the oldest.
        for (int id = 1; id <= 5000; id++) {
            ContentValues values = new ContentValues();
            values.put(StatsContract.BatteryContract._ID, id);
            values.put(StatsContract.BatteryContract.COLUMN_LEVEL, 50);
            app.getContentResolver().insert(StatsContract.BatteryContract.getBatteryUri(app, null), values);
        }
        // Of 5002 samples the oldest two went (the recorded ones have the newest ids, their times)
        try (Cursor before3 = query(app, 3); Cursor before4 = query(app, 4)) {
            assertEquals(0, before3.getCount());
            before4.moveToFirst();
            assertEquals(3, before4.getLong(before4.getColumnIndex(StatsContract.BatteryContract._ID)));
        }
        // The newest recorded sample, level 20, survives the truncation.
        assertEquals(20, BatterySampleStore.queryAt(app, null).getLevel());
    }

    private static Cursor query(Application app, long id) {
        return app.getContentResolver().query(StatsContract.BatteryContract.getBatteryUri(app, null)
                .buildUpon().appendPath(Long.toString(id)).build(), null, null, null, null);
    }

    /** Records a battery change as the battery broker does on each ACTION_BATTERY_CHANGED. */
    private static void battery(Application app, int level) throws InterruptedException {
        // The level differs from the last sample each time (80, then 20), so both calls insert a
        // row.
        BatterySampleStore.insertIfChanged(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // A sample's id is its time
        Thread.sleep(2);
    }
}
