/*
 * Turns a refresh request into two independent paths. For weather, it binds the core service and,
 * on the network scheduler, asks it to force-update every active location slot. For bitmaps and
 * texts, it builds one UpdateFlags set and hands it to AppContext.requestUpdate. The class holds
 * no state; the single SCHEDULER instance only routes calls. The weather path returns before any
 * update runs.
 */
package org.lansaza.lib.scheduler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.location.LocationCache;
import org.lansaza.lib.services.CoreService;
import org.lansaza.lib.services.ICoreService;

/**
 * Refreshes what comes from the network (weather, downloaded bitmaps and texts) on request, as the
 * refresh touch actions ask.
 */
public final class NetworkUpdateJob {

    /** The shared instance the touch actions call. */
    public static final NetworkUpdateJob SCHEDULER = new NetworkUpdateJob();

    private static final String TAG = AppLog.tagFor(NetworkUpdateJob.class);

    private NetworkUpdateJob() {
    }

    /**
     * Asks for a refresh: the weather of every active location through the core service, and the
     * downloaded bitmaps and texts through the content updater. With force the refresh is marked
     * forced, so it is done even when the content is not yet due.
     */
    public void requestUpdate(@NonNull Context context, boolean weather, boolean bitmaps, boolean texts, boolean force) {
        // Uses the application context when there is one, so the bind for the weather update and
        // the later unbind in the network task go through a context that does not end with the
        // caller.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (weather) {
            updateWeather(app);
        }
        // Bitmaps and texts share one flags set, so asking for both makes a single request.
        if (bitmaps || texts) {
            UpdateFlags flags = new UpdateFlags();
            if (bitmaps) {
                flags.add(UpdateFlags.UPDATE_ANY_BITMAP);
            }
            if (texts) {
                flags.add(UpdateFlags.FLAG_UPDATE_CONTENT);
            }
            if (force) {
                // The force bit of UpdateFlags
                flags.add(Long.MIN_VALUE);
            }
            AppContext.requestUpdate(app, TAG, flags);
        }
    }

    /**
     * Binds the core service, updates the weather of each location it holds off the main thread,
     * then unbinds.
     */
    private static void updateWeather(@NonNull Context context) {
        // The connection unbinds itself once its task finishes, so the service stays bound only
        // while the weather loop runs.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                ICoreService service = ICoreService.Stub.asInterface(binder);
                ServiceConnection self = this;
                // onServiceConnected runs on the main thread, and the service calls below block,
                // so they run on the network scheduler instead.
                AppSchedulers.networkScheduler().scheduleDirect(() -> {
                    try {
                        // Walks every slot from 0 to LocationCache.MAX_LOCATIONS - 1 and skips
                        // inactive ones. An error message returned for one slot is logged, and the
                        // loop goes on to the next slot.
                        for (int lid = 0; lid < LocationCache.MAX_LOCATIONS; lid++) {
                            if (service.isLocationActive(lid)) {
                                String error = service.forceUpdateWeather(lid);
                                if (error != null) {
                                    AppLog.warn(TAG, "Weather update failed for location " + lid + ": " + error);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception, such as a RemoteException from a dead service, ends the
                        // loop and skips the remaining slots.
                        AppLog.warnWithCause(TAG, "Unable to update weather", e);
                    } finally {
                        // Unbinding in finally releases the service whether the loop ends normally
                        // or by exception.
                        context.unbindService(self);
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // When binding fails no callback arrives, so no weather update runs and only the warning
        // is left.
        if (!context.bindService(new Intent(context, CoreService.class), connection, Context.BIND_AUTO_CREATE)) {
            AppLog.warn(TAG, "Unable to bind the core service for a weather update");
        }
    }
}
