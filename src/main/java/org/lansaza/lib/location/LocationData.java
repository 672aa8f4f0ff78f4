/*
 * Holds one tracked position with its fix details, address, weather and air quality, and drives
 * their refresh. updateFromLocation and setLocation round coordinates to four decimals and stamp
 * the current time, and the match methods round the other side the same way. Each update method
 * first requires a position, then refreshes through the address, weather or air quality object,
 * records changes in the caller's UpdateFlags and sends analytics. The object travels as JSON
 * through Gson and as a Parcel; the parsed zone and per-day AstroData cache are transient and
 * rebuilt lazily.
 */
package org.lansaza.lib.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.lansaza.config.LocaleSettings;
import org.lansaza.config.WeatherSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.analytics.AnalyticsEvent;
import org.lansaza.lib.analytics.AnalyticsRequestEvent;
import org.lansaza.lib.aqi.AqData;
import org.lansaza.lib.aqi.AqException;
import org.lansaza.lib.aqi.AqSource;
import org.lansaza.lib.aqi.AqUpdateRequest;
import org.lansaza.lib.options.LocationPreference;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.weather.WeatherData;
import org.lansaza.lib.weather.WeatherException;

public class LocationData implements Parcelable {

    private static final String TAG = AppLog.tagFor(LocationData.class);

    @SerializedName("latitude")
    private double latitude = 0;
    @SerializedName("longitude")
    private double longitude = 0;
    @SerializedName("altitude")
    private double altitude = 0;
    @SerializedName("accuracy")
    private float accuracy = 0;
    @SerializedName("bearing")
    private float bearing = 0;
    @SerializedName("speed")
    private float speed = 0;
    @SerializedName("address")
    private AddressData address;
    @SerializedName("weather")
    private WeatherData weather;
    @SerializedName("air_quality")
    private AqData airQuality;
    @SerializedName("timezone")
    private String timezone = "";
    @SerializedName("timestamp")
    private long timestamp = 0;
    /**
     * Fixed at construction; appears in JSON under the key type.
     */
    @SerializedName("type")
    private final boolean gps;

    /**
     * Parsed form of timezone, filled by getTimeZone and reset to null by setLocation.
     */
    private transient DateTimeZone timeZone = null;
    /**
     * Per-day cache of astronomical data, keyed by year*1000 plus the value of dt.getDayOfYear(); transient,
     * so it always starts empty after deserialization.
     */
    private transient HashMap<Integer, AstroData> astroCache;

    public LocationData(boolean gps) {
        this.gps = gps;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other.
     */
    protected LocationData(Parcel in) {
        this.gps = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.altitude = in.readDouble();
        this.accuracy = in.readFloat();
        this.bearing = in.readFloat();
        this.speed = in.readFloat();
        this.address = (AddressData) in.readValue(AddressData.class.getClassLoader());
        this.weather = (WeatherData) in.readValue(WeatherData.class.getClassLoader());
        this.airQuality = (AqData) in.readValue(AqData.class.getClassLoader());
        this.timezone = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Rounds to four decimal places, half up: 37.864836523 becomes 37.8648 and -120.504673874
     * becomes -120.5047.
     */
    private double roundCoordinate(double input) {
        double value = input * 10000.0d;
        return ((double) Math.round(value)) / 10000.0d;
    }

    /**
     * When the fix carries no speed and a previous position and time exist, speed is derived as
     * metres moved over seconds since the last fix, from the stored rounded position to the raw
     * new one: 500 m in 50 s gives 10 m/s. This must run before the position and timestamp below
     * are overwritten.
     */
    public void updateFromLocation(Location location) {
        final long curTime = System.currentTimeMillis();

        if (!location.hasSpeed() && latitude != 0 && longitude != 0 && timestamp != 0) {
            final double dist = UnitHelper.haversineKm(
                    latitude, location.getLatitude(),
                    longitude, location.getLongitude()) * 1000;
            final double lastTimeSec = (curTime - timestamp) / 1000.0;
            final double speed = dist / lastTimeSec;
            this.speed = (float)speed;
        } else {
            this.speed = location.getSpeed();
        }

        this.altitude  = location.hasAltitude() ? location.getAltitude() : this.altitude;
        this.accuracy  = location.hasAccuracy() ? location.getAccuracy() : this.accuracy;
        this.bearing   = location.hasBearing() ? location.getBearing() : this.bearing;

        // Rounding here keeps stored coordinates comparable with matchesLocation and
        // matchesOptions, which round the other side the same way.
        this.latitude  = roundCoordinate(location.getLatitude());
        this.longitude = roundCoordinate(location.getLongitude());
        this.timestamp = curTime;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Exact double comparison on the rounded grid, so fixes in the same four-decimal cell match:
     * 37.86481 and 37.86479 both round to 37.8648.
     */
    public boolean matchesLocation(@NonNull Location other) {
        return latitude == roundCoordinate(other.getLatitude()) && longitude == roundCoordinate(other.getLongitude());
    }

    public boolean matchesOptions(@NonNull LocationPreference options) {
        // A GPS location always matches GPS options. Otherwise latitude, longitude and the
        // timezone name must all agree, with two null timezones counting as equal.
        return (isGPS() && options.isGPS()) || latitude == roundCoordinate(options.getLatitude()) && longitude == roundCoordinate(options.getLongitude())
            && (timezone == null && options.getTimezoneId() == null || timezone != null && timezone.equals(options.getTimezoneId()));
    }

    /**
     * Gson skips the transient timeZone and astroCache, so the JSON holds only the annotated
     * fields.
     */
    public String toJson() {
        return AppContext.getGson().toJson(this);
    }

    /**
     * Throws when both coordinates are zero; otherwise refreshes only when forced or when the
     * address reports it needs one, and adds flag 64 only if the refresh changed something and
     * flags is given.
     */
    public void updateAddress(Context context, boolean force, UpdateFlags flags) throws LocationException {
        if (!hasLocation()) {
            throw new LocationException("Location not detected correctly, please enable GPS/Network positioning");
        }
        if (force || getAddress().isUpdateRequired(context, this)) {
            boolean updated = getAddress().updateAddress(context, this);
            if (updated && flags != null) {
                flags.add(64L);
            }
        }
    }

    public void updateAirQuality(Context context, boolean force, UpdateFlags flags, long updateTimeout) throws AqException {
        if (!hasLocation()) {
            throw new AqException("Location not detected correctly, please enable GPS/Network positioning");
        }
        if (force || getAirQuality() == null || getAirQuality().needsUpdate(context, this, updateTimeout)) {
            ContentLoader cl = ContentLoader.getInstance(context);

            // The attempt time is stamped before the fetch, so it is recorded even if the fetch
            // throws.
            if (airQuality != null) {
                airQuality.setLastAttempt(System.currentTimeMillis());
            }

            AqUpdateRequest updateRequest = new AqUpdateRequest(latitude, longitude, LocaleSettings.Companion.getInstance(context).getLanguageCode());
            AqData data = cl.getAqProvider().fetch(context, updateRequest);
            // Sent for every fetch whatever the outcome; both this and the branch below expect
            // fetch to return non-null data.
            new AnalyticsRequestEvent(context, "api_request", "update_air")
                    .send(b -> putAirQualityExtras(context, updateTimeout, force, data, b));
            // A fetch with a current reading replaces the stored data and sets the flag; one
            // without only replaces data that is absent or itself lacks a reading, so an earlier
            // good reading survives a failed fetch.
            if (data.hasCurrent()) {
                AppLog.infoFormatted(TAG, "AQ Data from %s level %s", data.getStationName(), data.getCurrentReading());
                AqSource aqSource = WeatherSettings.Companion.getInstance(context).getAqSource();
                new AnalyticsEvent(context,"provider_update")
                        .setProvider(aqSource.label(context))
                        .setLabel(aqSource.label(context))
                        .setSuccess(true)
                        .send();
                airQuality = data;
                if (flags != null) {
                    flags.add(1073741824L);
                }
            } else {
                if (getAirQuality() == null  || !getAirQuality().hasCurrent()) {
                    airQuality = data;
                }
            }
        }
    }

    /**
     * Fills the analytics bundle; the Unit return type fits the Kotlin callback taken by send, and
     * null is returned in its place. The timeout is labelled in minutes, so 30 becomes 30mins.
     */
    private static Unit putAirQualityExtras(
            Context context,
            long updateTimeout,
            boolean force,
            @NonNull AqData data,
            Bundle b) {
        b.putString("airquality_provider", WeatherSettings.Companion.getInstance(context).getAqSource().toString());
        b.putString("airquality_flags", Boolean.toString(ContentLoader.getInstance(context).getPendingFlags().hasAirQuality()));
        b.putString("airquality_timeout", updateTimeout + "mins");
        b.putString("airquality_force", Boolean.toString(force));
        b.putString("airquality_result", data.hasCurrent() ? "VALID" : "ERROR");
        return null;
    }

    /**
     * getWeather creates an empty WeatherData when none exists, so needsUpdate always has a
     * target; flags and analytics change only when update reports a change.
     */
    public void updateWeather(Context context, boolean force, UpdateFlags flags, long updateTimeout) throws WeatherException {
        if (!hasLocation()) {
            throw new WeatherException("Location not detected correctly, please enable GPS/Network positioning");
        }
        if (force || getWeather().needsUpdate(context, this, updateTimeout)) {
            boolean isUpdated = getWeather().update(context, this);
            if (isUpdated) {
                if (flags != null) {
                    flags.add(128L);
                }
                new AnalyticsRequestEvent(context, "api_request", "update_weather")
                        .send(b -> putWeatherExtras(context, updateTimeout, force, flags, b));
            }
        }
    }

    private static Unit putWeatherExtras(Context context, long updateTimeout, boolean force, UpdateFlags flags, Bundle b) {
        b.putString("weather_provider", WeatherSettings.Companion.getInstance(context).getSourceName());
        b.putString("weather_flags", Boolean.toString(ContentLoader.getInstance(context).getPendingFlags().hasWeather()));
        b.putString("weather_timeout", updateTimeout + "mins");
        b.putString("weather_force", Boolean.toString(force));
        b.putString("weather_result", flags != null ? flags.toString() : "NONE");
        return null;
    }

    /**
     * Returns null instead of throwing on any parse failure, logging the input text; transient
     * fields start null and are rebuilt lazily.
     */
    @Nullable
    public static LocationData fromJson(String json) {
        try {
            return AppContext.getGson().fromJson(json, LocationData.class);
        } catch (Exception e) {
            AppLog.errorWithCause(TAG, "Error parsing location data from json: " + json, e);
            return null;
        }
    }

    @NonNull
    public AddressData getAddress() {
        if (address == null) {
            address = new AddressData();
        }
        return address;
    }

    @Nullable
    public AqData getAirQuality() {
        return airQuality;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * One AstroData per calendar day, keyed year*1000 plus day of year; day of year never exceeds
     * 366, so keys never collide: day 60 of 2024 gives 2024060. Later calls for the same day reuse
     * the instance built from the first dt seen that day. Every call passes this location to
     * update, so the entry follows moves beyond 10 km or zone changes. The lock is the static TAG,
     * shared by all instances.
     */
    @SuppressLint("UseSparseArrays")
    public AstroData getAstroData(DateTime dt) {
        int cacheTime = dt.getYear() * 1000 + dt.getDayOfYear();
        synchronized (TAG) {
            if (astroCache == null) {
                astroCache = new HashMap<>();
            }
            if (!astroCache.containsKey(cacheTime)) {
                astroCache.put(cacheTime, new AstroData(dt));
            }
            astroCache.get(cacheTime).update(this);
        }
        return astroCache.get(cacheTime);
    }

    /**
     * Current wall time in the location's zone, not the time of the last fix; getDateTimeIn gives
     * that.
     */
    public DateTime getDateTime() {
        return new DateTime(getTimeZone());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public DateTime getDateTimeIn(DateTimeZone timeZone) {
        return new DateTime(timestamp, DateTimeZone.UTC).withZone(timeZone);
    }

    /**
     * Parses the timezone id once and caches it; an empty id or one Joda rejects falls back to the
     * device default zone, which is then cached too.
     */
    public DateTimeZone getTimeZone() {
        if (timeZone == null) {
            if (!TextUtils.isEmpty(timezone)) {
                try {
                    timeZone = DateTimeZone.forID(timezone);
                } catch (Exception e) {
                    AppLog.error(TAG, "Invalid timezone id: " + timezone);
                    timeZone = DateTimeZone.getDefault();
                }
            } else {
                timeZone = DateTimeZone.getDefault();
            }
        }
        return timeZone;
    }

    @NonNull
    public WeatherData getWeather() {
        if (weather == null) {
            weather = new WeatherData();
        }
        return weather;
    }

    /**
     * Stricter than hasLocation: needs both coordinates nonzero plus an address with a country and
     * weather with a current reading. It reads the fields directly, not the getters.
     */
    public boolean isComplete() {
        return latitude != 0 && longitude != 0
                && address != null && address.hasCountry()
                && weather != null && weather.hasCurrent();
    }

    /**
     * True unless both coordinates are exactly zero, so a point on the equator or prime meridian
     * still counts.
     */
    public boolean hasLocation() {
        return latitude != 0 || longitude != 0;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.US, "%f/%f", latitude, longitude);
    }

    public boolean isGPS() {
        return gps;
    }

    /**
     * Checks run in order: a null or incomplete other loses even to an incomplete this, then an
     * incomplete this loses, an equal other is not beaten, and otherwise the newer or
     * same-timestamp fix wins.
     */
    public boolean isBetterThan(@Nullable LocationData other) {
        if (other == null) {
            return true;
        }
        if (!other.isComplete()) {
            return true;
        }
        if (!isComplete()) {
            return false;
        }
        if (other.equals(this)) {
            return false;
        }
        return timestamp >= other.timestamp;
    }

    /**
     * Compares time, coordinates and altitude by value but weather, address and air quality by
     * reference, so copies with equal contents are unequal; gps, accuracy, bearing, speed and
     * timezone are ignored.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof LocationData) {
            LocationData that = (LocationData) obj;
            return that.timestamp == timestamp
                    && that.latitude == latitude
                    && that.longitude == longitude
                    && that.altitude == altitude
                    && that.weather == weather
                    && that.address == address
                    && that.airQuality == airQuality;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.gps ? 1 : 0));
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.altitude);
        dest.writeFloat(this.accuracy);
        dest.writeFloat(this.bearing);
        dest.writeFloat(this.speed);
        dest.writeValue(this.address);
        dest.writeValue(this.weather);
        dest.writeValue(this.airQuality);
        dest.writeString(this.timezone);
        dest.writeLong(this.timestamp);
    }

    public static final Parcelable.Creator<LocationData> CREATOR = new Parcelable.Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel source) {
            return new LocationData(source);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    /**
     * Sets a fixed position, clears fix details and the cached zone so getTimeZone reparses the
     * new id, and stamps the current time; address, weather and air quality are left as they were.
     */
    public void setLocation(double latitude, double longitude, String timeZone) {
        this.latitude = roundCoordinate(latitude);
        this.longitude = roundCoordinate(longitude);
        this.altitude = 0;
        this.accuracy = 0;
        this.bearing = 0;
        this.speed = 0;
        this.timezone = timeZone;
        this.timeZone = null;
        this.timestamp = System.currentTimeMillis();
    }
}
