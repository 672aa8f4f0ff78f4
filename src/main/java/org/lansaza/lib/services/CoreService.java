/*
 * Keeps three in-memory stores: a broadcast registry, the traffic history and a location cache. It
 * exposes them only through the ICoreService binder returned by onBind. Each binder method reads
 * or changes one store and, when something changed, publishes the matching UpdateFlags through
 * ContentUpdater so views redraw. Calls from other processes arrive on binder threads and may
 * overlap; the broadcast registry is guarded by locking on itself. The force-update methods report
 * failure as a message string and success as null.
 */
package org.lansaza.lib.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.location.LocationCache;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.plugins.BroadcastEntry;
import org.lansaza.lib.plugins.BroadcastRegistry;
import org.lansaza.lib.traffic.TrafficHistory;

/**
 * Bound service holding the data brokers share across processes: variables broadcast by other
 * apps, the daily traffic history and the location slots with their address and weather. The
 * brokers read it through {@link ICoreService}; the scheduled location and weather updates
 * that feed it belong to the location service.
 */
public class CoreService extends Service {

    private static final String TAG = AppLog.tagFor(CoreService.class);

    private final BroadcastRegistry broadcasts = new BroadcastRegistry();
    private final TrafficHistory traffic = new TrafficHistory();
    private final LocationCache locations = new LocationCache();
    /**
     * Written from binder calls; volatile so that other threads see the latest value.
     */
    private volatile boolean visible = false;

    private final ICoreService.Stub binder = new ICoreService.Stub() {

        @Override
        public void visibilityChanged(boolean isVisible) {
            visible = isVisible;
        }

        @Override
        public org.lansaza.lib.traffic.TrafficInfo getTrafficSum(long start, long end) {
            // Refreshes the history before summing, so each query sees current counters. start and
            // end are epoch milliseconds turned into Joda DateTime values.
            traffic.refresh(CoreService.this);
            return traffic.sumRange(new DateTime(start), new DateTime(end));
        }

        @Override
        public BroadcastEntry getBroadcastPluginValue(String pkg, String key) {
            // Every access to broadcasts locks on the registry itself, so readers never see a
            // merge or an expiry half done.
            synchronized (broadcasts) {
                return broadcasts.getEntry(pkg, key);
            }
        }

        @Override
        public void setBroadcastPluginValue(String pkg, String key, String value) {
            boolean changed;
            synchronized (broadcasts) {
                changed = broadcasts.update(pkg, key, value);
            }
            // The flag is published after the lock is released, and only when update reported a
            // change, so setting the same value again redraws nothing.
            if (changed) {
                ContentUpdater.getInstance().publishContent(UpdateFlags.FLAG_UPDATE_BROADCAST);
            }
        }

        @Override
        public void setBroadcastData(String json) {
            BroadcastRegistry data = AppContext.getGson().fromJson(json, BroadcastRegistry.class);
            // A null parse result leaves the registry and listeners untouched. Otherwise the flag
            // is published even when the merge changed nothing.
            if (data != null) {
                synchronized (broadcasts) {
                    broadcasts.merge(data);
                }
                ContentUpdater.getInstance().publishContent(UpdateFlags.FLAG_UPDATE_BROADCAST);
            }
        }

        @Override
        public String getSerializedBroadcastData() {
            synchronized (broadcasts) {
                // Expired entries are dropped under the same lock as the serialization, so the
                // returned JSON never holds them.
                broadcasts.removeExpired();
                return AppContext.getGson().toJson(broadcasts);
            }
        }

        @Override
        public LocationData getLocation(int lid) {
            return locations.getLocation(CoreService.this, lid);
        }

        @Override
        public boolean setLocationData(int lid, LocationData loc) {
            boolean changed = locations.setLocation(lid, loc);
            if (changed) {
                ContentUpdater.getInstance().publishContent(UpdateFlags.FLAG_UPDATE_LOCATION);
            }
            return changed;
        }

        @Override
        public void updateLocation(boolean force) {
            UpdateFlags flags = new UpdateFlags();
            locations.refreshAll(CoreService.this, force, flags);
            // refreshAll adds a flag for each part it changes, so an empty set means nothing
            // changed and nothing is published.
            if (!flags.isEmpty()) {
                ContentUpdater.getInstance().publishContent(flags);
            }
        }

        @Override
        public String forceUpdateAddress(int lid) {
            UpdateFlags flags = new UpdateFlags();
            try {
                locations.getLocation(CoreService.this, lid).updateAddress(CoreService.this, true, flags);
            } catch (Exception e) {
                AppLog.warnWithCause(TAG, "Unable to update address", e);
                // Failure returns a non-null message, falling back to the exception's toString
                // when it has none. No flags are published in that case. NetworkUpdateJob treats
                // any non-null return as an error.
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
            ContentUpdater.getInstance().publishContent(flags);
            return null;
        }

        @Override
        public String forceUpdateWeather(int lid) {
            UpdateFlags flags = new UpdateFlags();
            try {
                locations.getLocation(CoreService.this, lid).updateWeather(CoreService.this, true, flags, 0);
            } catch (Exception e) {
                AppLog.warnWithCause(TAG, "Unable to update weather", e);
                return e.getMessage() != null ? e.getMessage() : e.toString();
            }
            ContentUpdater.getInstance().publishContent(flags);
            return null;
        }

        @Override
        public boolean isLocationActive(int lid) {
            return locations.hasLocation(lid);
        }

        @Override
        public void weatherSubscriptionChanged() {
            // Calls the stub's own updateLocation with force set, refreshing every slot on the
            // calling thread before returning.
            updateLocation(true);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder, so all of them share the three stores.
        return binder;
    }
}
