/*
 * Static helpers that read and write battery samples through the content resolver, using the stats
 * contract URIs. Each query builds a URI, runs it with no projection, selection or sort order, and
 * passes the cursor to readSample, which turns at most one row into a BatterySample and closes the
 * cursor. insertIfChanged builds a sample from a battery intent and compares it with the one
 * returned for the undated battery URI. It inserts the new sample only when that sample is valid
 * and differs. Resolver errors are logged, and queries then return null.
 */
package org.lansaza.lib.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.lansaza.lib.AppLog;

public class BatterySampleStore {

    private static final String TAG = AppLog.tagFor(BatterySampleStore.class);

    private BatterySampleStore() {
    }

    @Nullable
    private static BatterySample readSample(@Nullable Cursor cursor) {
        // Returns null for a null cursor or an empty result; only the first row is read, and the
        // cursor is closed here, so callers get no open cursor to manage.
        BatterySample sample = null;
        if (cursor != null) {
            // moveToFirst places the cursor on the first row before the BatterySample constructor
            // reads its columns; the count check keeps an empty cursor from being read.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sample = new BatterySample(cursor);
            }
            cursor.close();
        }
        return sample;
    }

    @Nullable
    public static BatterySample queryAt(@NonNull Context context, @Nullable DateTime date) {
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        BatterySample sample = null;
        try {
            // A null date leaves the path as just the battery path; otherwise the date's UTC
            // milliseconds are appended as a numeric segment.
            cursor = cr.query(StatsContract.BatteryContract.getBatteryUri(context, date),
                    null,
                    null,
                    null,
                    null);
            sample = readSample(cursor);
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to retrieve battery sample", e);
        }
        return sample;
    }

    @Nullable
    public static BatterySample queryById(@NonNull Context context, long id) {
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        BatterySample sample = null;
        try {
            // The id goes into the last-before path as a millisecond time, so the result is the
            // row the provider returns for that path, not a lookup of that exact key.
            cursor = cr.query(StatsContract.BatteryContract.getLastBeforeUri(context, id),
                    null,
                    null,
                    null,
                    null);
            sample = readSample(cursor);
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to retrieve battery sample", e);
        }
        return sample;
    }

    @Nullable
    public static BatterySample queryLast(@NonNull Context context) {
        final ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        BatterySample sample = null;
        try {
            cursor = cr.query(StatsContract.BatteryContract.getPrevStateUri(context),
                    null,
                    null,
                    null,
                    null);
            sample = readSample(cursor);
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to retrieve last state battery sample", e);
        }
        return sample;
    }

    public static boolean insertIfChanged(@NonNull Context context, @Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        // The sample for the undated battery URI is the comparison base; if it is null, equals
        // returns false, so a valid sample is inserted.
        BatterySample last = queryAt(context, null);
        BatterySample current = new BatterySample(intent);
        // equals treats samples as the same when level, status and plugged state match and the
        // voltages are less than 100 apart, e.g. 4000 vs 4099 matches and 4000 vs 4100 does not.
        if (current.isValid() && !current.equals(last)) {
            ContentResolver cr = context.getContentResolver();
            try {
                cr.insert(StatsContract.BatteryContract.getBatteryUri(context, null), current.toContentValues());
            } catch (Exception e) {
                AppLog.warnWithCause(TAG, "Unable to insert a battery sample", e);
            }
            // true reports that an insert was attempted; the resolver's result is not checked.
            return true;
        }
        return false;
    }


}
