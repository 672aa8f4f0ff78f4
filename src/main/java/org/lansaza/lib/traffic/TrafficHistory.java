/*
 * Keeps per-day network byte counts in a map sorted by day, built from the differences between
 * successive reads of the device-wide TrafficStats counters. refresh is the entry point.
 * updateTraffic compares the current counters with the last-* fields, adds the differences to
 * today's TrafficInfo, and puts that entry back into the map. The last-* fields carry the
 * baselines from call to call and have Gson names next to the day entries. sumRange reads the
 * stored days back and adds them up.
 */
package org.lansaza.lib.traffic;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.TreeMap;

import org.joda.time.DateTime;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.extensions.ContextExtensionsKt;

public class TrafficHistory extends TreeMap<Integer, TrafficInfo> {

    private static final String TAG = AppLog.tagFor(TrafficHistory.class);
    /**
     * Guards the map's get and put calls; refresh also synchronizes on the instance itself.
     */
    private final Object lock = new Object();

    @SerializedName("last_update")
    private long lastUpdate = 0;

    @SerializedName("last_total_rx_bytes")
    private long lastTotalRxBytes = 0;

    @SerializedName("last_total_tx_bytes")
    private long lastTotalTxBytes = 0;

    @SerializedName("last_mobile_rx_bytes")
    private long lastMobileRxBytes = 0;

    @SerializedName("last_mobile_tx_bytes")
    private long lastMobileTxBytes = 0;

    private int toKey(DateTime dateTime) {
        // Day of year is at most 366, so year Y and day D give Y*1000+D, and keys sort in date
        // order; day 300 of one year sorts before day 1 of the next.
        return dateTime.getYear() * 1000 + dateTime.getDayOfYear();
    }

    /**
     * Returns the stored entry, or a new empty one that is not put into the map; updateTraffic
     * puts it back itself.
     */
    private TrafficInfo getInfo(DateTime dateTime) {
        int key = toKey(dateTime);
        synchronized (lock) {
            try {
                TrafficInfo info = get(key);
                return info != null ? info : new TrafficInfo();
            } catch (Exception e) {
                try {
                    // If comparing the Integer key with the stored keys throws, the lookup is
                    // tried again with the key as text, for maps whose keys were stored as
                    // strings.
                    TrafficInfo info = get(String.valueOf(key));
                    return info != null ? info : new TrafficInfo();
                } catch (Exception e2) {
                    AppLog.warn(TAG, "Unable to fetch traffic info" + e.getMessage());
                }
            }
        }
        return new TrafficInfo();
    }

    private void updateTraffic(boolean mobileTraffic) {
        long now = System.currentTimeMillis();

        // Last known counters predate the last boot, reset them
        if (lastUpdate < (now - SystemClock.elapsedRealtime())) {
            lastTotalRxBytes = 0;
            lastTotalTxBytes = 0;
            lastMobileRxBytes = 0;
            lastMobileTxBytes = 0;
        }

        // Calls less than a second after the last accepted one do nothing; the reset above still
        // runs first.
        if (now - lastUpdate < 1000) {
            return;
        }
        lastUpdate = now;

        DateTime localTime = new DateTime();
        TrafficInfo ti = getInfo(localTime);

        long totalRxBytes = TrafficStats.getTotalRxBytes();
        long totalTxBytes = TrafficStats.getTotalTxBytes();
        long mobileRxBytes = TrafficStats.getMobileRxBytes();
        long mobileTxBytes = TrafficStats.getMobileTxBytes();

        // We have a previous run
        if (lastTotalRxBytes > 0 && lastTotalTxBytes > 0) {
            long totalRxDelta = totalRxBytes - lastTotalRxBytes;
            long totalTxDelta = totalTxBytes - lastTotalTxBytes;
            ti.addTotal(totalRxDelta, totalTxDelta);
        }

        // Mobile baselines move only inside this branch, so the next mobile difference covers
        // everything since this branch last ran.
        if (mobileTraffic && mobileRxBytes > 0 && mobileTxBytes > 0) {
            if (lastMobileTxBytes > 0 && lastMobileRxBytes > 0) {
                long mobileRxDelta = mobileRxBytes - lastMobileRxBytes;
                long mobileTxDelta = mobileTxBytes - lastMobileTxBytes;
                ti.addMobile(mobileRxDelta, mobileTxDelta);
            }
            lastMobileRxBytes = mobileRxBytes;
            lastMobileTxBytes = mobileTxBytes;
        }

        ti.getTotalRxBytes();
        ti.getTotalTxBytes();

        // Total baselines move on every accepted call, whether or not a difference was added.
        lastTotalRxBytes = totalRxBytes;
        lastTotalTxBytes = totalTxBytes;

        synchronized (lock) {
            try {
                // Storing under today's key is what saves a fresh entry the first time a day is
                // updated.
                put(toKey(localTime), ti);
            } catch (Exception e) {
                AppLog.warn(TAG, "Unable to add traffic info" + e.getMessage());
            }
        }
    }

    /**
     * endDate is exclusive: with start on day 1 and end on day 4, days 1, 2 and 3 are summed.
     * Missing days add zeros, and an end not after the start gives all zeros.
     */
    public TrafficInfo sumRange(DateTime startDate, DateTime endDate) {
        TrafficInfo sumInfo = new TrafficInfo();
        DateTime current = startDate;
        while (current.isBefore(endDate)) {
            sumInfo.accumulate(getInfo(current));
            current = current.plusDays(1);
        }
        return sumInfo;
    }

    public synchronized boolean refresh(@NonNull Context context) {
        updateTraffic(ContextExtensionsKt.isOnMobileData(context));
        // Always reports true.
        return true;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format("TrafficInfo: %s entries", size());
    }

}
