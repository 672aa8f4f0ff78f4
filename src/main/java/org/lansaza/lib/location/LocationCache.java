/*
 * Keeps up to four LocationData slots built from the per-slot LocationPreference in
 * WeatherSettings, with slot 0 receiving device location fixes. getLocation creates or rebuilds a
 * slot whenever it is empty or its preference changed, and setLocation swaps in better data.
 * refreshLocations updates address, weather and air quality for each slot that has coordinates.
 * getLocation and setLocation lock on the static TAG string.
 */
package org.lansaza.lib.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.KServiceReceiver;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.aqi.AqException;
import org.lansaza.lib.extensions.ContextExtensionsKt;
import org.lansaza.lib.options.LocationPreference;
import org.lansaza.lib.weather.WeatherException;

public class LocationCache {
    public static final int MAX_LOCATIONS = 4;

    private static final String TAG = AppLog.tagFor(LocationCache.class);

    /**
     * Indexed by location id; ids outside 0 to 3 throw in getLocation, while setLocation returns
     * false.
     */
    @SerializedName("locations")
    private final LocationData[] locations = new LocationData[MAX_LOCATIONS];

    public LocationData getLocation(Context context, int locId) {
        LocationPreference lp = WeatherSettings.Companion.getInstance(context).getLocation(locId);
        // TAG is static, so this lock is shared by every LocationCache instance.
        synchronized (TAG) {
            if (locations[locId] == null || !locations[locId].matchesOptions(lp)) {
                LocationData old = locations[locId];
                locations[locId] = new LocationData(lp.isGPS());
                if (BuildEnv.isDebugOrStaging() && locId != 0) {
                    AppLog.infoFormatted(TAG, "Created new location", new Exception());
                }
                // Fixed places get coordinates and timezone from the preference at once; GPS slots
                // get theirs from updateCurrentLocation instead.
                if (!lp.isGPS()) {
                    locations[locId].setLocation(lp.getLatitude(), lp.getLongitude(), lp.getTimezoneId());
                }
            }
            return locations[locId];
        }
    }

    public boolean hasLocation(int locId) {
        return locations[locId] != null;
    }

    /**
     * Only slot 0 is touched, and only for a non-null fix on a GPS slot that differs from the
     * stored one; true means the slot changed.
     */
    public boolean updateCurrentLocation(Context context, @Nullable Location location) {
        LocationData current = getLocation(context, 0);
        if (location != null
                && current.isGPS()
                && !current.matchesLocation(location)) {
            current.updateFromLocation(location);
            return true;
        }
        return false;
    }

    public boolean setLocation(int id, LocationData data) {
        // Incomplete data is rejected before the lock is taken. After that, bad ids and empty
        // slots are refused, identical complete data is ignored, and otherwise data replaces the
        // slot only if isBetterThan says so.
        if (!data.isComplete()) {
            return false;
        } else synchronized (TAG) {
            if (id < 0 || id >= locations.length || !hasLocation(id)) {
                return false;
            }
            LocationData current = locations[id];
            if (current != null && current.isComplete() && current.equals(data)) {
                AppLog.info(TAG, "Location data not changed, ignoring: " + id);
                return false;
            }

            if (data.isBetterThan(current)) {
                AppLog.info(TAG, "Location data changed, updating: " + id);
                locations[id] = data;
                return true;
            }

            AppLog.info(TAG, "Location data is no better, ignoring: " + id);
            return false;
        }
    }

    public void refreshAll(Context context, boolean uploadRequired, UpdateFlags flags) {
        try {
            // Refreshes every slot with the default range and ignoreErrors true, so a failing step
            // is logged and the rest still run.
            refreshLocations(context, uploadRequired, flags, 0, -1, true);
        } catch (AqException | WeatherException | LocationException e) {
            AppLog.warnWithCause(TAG, "Unable to refresh weather", e);
        }
    }

    public void refreshLocations(Context context, boolean uploadRequired, UpdateFlags flags, long updateRange, int onlyId, boolean ignoreErrors) throws AqException, WeatherException, LocationException {
        ContentLoader cl = ContentLoader.getInstance(context);
        UpdateFlags foregroundUpdate = cl.getPendingFlags();
        // A range of 0 or less picks 15 when pending flags need frequent updates, else 60 * 24 * 7
        // = 10080, a week when counted in minutes.
        if (updateRange <= 0) {
            updateRange = foregroundUpdate.requiresFrequentUpdates() ? 15 : 60 * 24 * 7;
        }
        // Offline: schedule a later update tagged "location" and change nothing.
        if (!ContextExtensionsKt.isOnline(context)) {
            AppLog.warn(TAG, "Network not available, skipping update");
            KServiceReceiver.scheduleUpdate(context, "location", uploadRequired);
            return;
        }
        for (int i = 0; i < locations.length; i++) {
            // A negative onlyId refreshes all created slots; onlyId 2 refreshes slot 2 only.
            if (hasLocation(i) && (onlyId < 0 || onlyId == i)) {
                if (locations[i].hasLocation()) {
                    // Address, weather and air quality run in this order; without ignoreErrors the
                    // first failure is rethrown, skipping the remaining steps and slots.
                    try {
                        locations[i].updateAddress(context, uploadRequired, flags);
                    } catch (LocationException e) {
                        AppLog.warnWithCause(TAG, "Unable to refresh address", e);
                        if (!ignoreErrors) {
                            throw e;
                        }
                    }
                    try {
                        locations[i].updateWeather(context, uploadRequired, flags, updateRange);
                    } catch (WeatherException e) {
                        AppLog.warnWithCause(TAG, "Unable to refresh weather", e);
                        if (!ignoreErrors) {
                            throw e;
                        }
                    }
                    try {
                        locations[i].updateAirQuality(context, uploadRequired, flags, updateRange);
                    } catch (AqException e) {
                        AppLog.warnWithCause(TAG, "Unable to refresh air quality", e);
                        if (!ignoreErrors) {
                            throw e;
                        }
                    }
                } else {
                    AppLog.warn(TAG, "Location " + i + "(" + locations[i] + ") invalid, ignoring");
                }
            }
        }
    }
}
