package org.lansaza.lib.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.provider.StatsContract.BatteryContract;

/**
 * A class which contains a battery sample. Used by content provider, but can be created manually.
 */
public class BatterySample {
    /**
     * Tag used for every warning this class logs.
     */
    private static final String LOG_TAG = AppLog.tagFor(BatterySample.class);

    /**
     * Registering a null receiver with this filter returns the current sticky battery intent
     * without subscribing to later broadcasts.
     */
    private final static IntentFilter BATTERY_CHANGED_FILTER = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

    /**
     * The serialized names form the JSON shape of a sample, so renaming them changes stored or
     * sent data.
     */
    @SerializedName("status")
    private int status = -1;
    @SerializedName("level")
    private int level = -1;
    @SerializedName("plugged")
    private int plugged = -1;
    @SerializedName("time")
    private long time = 0;
    @SerializedName("temp")
    private int temperature = -1;
    @SerializedName("voltage")
    private int voltage = -1;

    /**
     * Transient, so the scale is never serialized or stored; samples read from a cursor always
     * report 100.
     */
    private transient int scale = 100;

    /**
     * Create an empty sample
     */
    protected BatterySample() {
        // Every other field keeps its -1 default, so an empty sample fails isValid().
        this.time = System.currentTimeMillis();
    }

    /**
     * Create an new battery sample retrieving data from a {@link Context} via sticky intent.
     *
     * @param context the {@link Context} to be used to retrieve battery data.
     */
    public BatterySample(@NonNull Context context) {
        Intent intent = ContextCompat.registerReceiver(
                context,
                null,
                BATTERY_CHANGED_FILTER,
                ContextCompat.RECEIVER_EXPORTED);

        // A null sticky intent falls back to BatteryManager, which only fills level and status on
        // API 28 and later.
        if (intent == null) {
            AppLog.warn(LOG_TAG, "Unable to get battery data from sticky intent");
            readBatteryManager(context);
        } else {
            populateFromIntent(intent);
        }
    }

    /**
     * Create an new battery sample retrieving data from an {@link Intent}.
     *
     * @param intent the {@link Intent} which contains the battery data.
     */
    public BatterySample(@NonNull Intent intent) {
        populateFromIntent(intent);
    }

    /**
     * populates the model based on a {@link Cursor}
     *
     * @param cursor the {@link Cursor} containing the battery data.
     */
    protected BatterySample(@NonNull Cursor cursor) {
        // The row id doubles as the sample time in milliseconds, matching toContentValues().
        time = cursor.getLong(cursor.getColumnIndex(BatteryContract._ID));
        status = cursor.getInt(cursor.getColumnIndex(BatteryContract.COLUMN_STATUS));
        level = cursor.getInt(cursor.getColumnIndex(BatteryContract.COLUMN_LEVEL));
        temperature = cursor.getInt(cursor.getColumnIndex(BatteryContract.COLUMN_TEMP));
        voltage = cursor.getInt(cursor.getColumnIndex(BatteryContract.COLUMN_VOLT));
        plugged = cursor.getInt(cursor.getColumnIndex(BatteryContract.COLUMN_PLUGGED));
    }

    private void populateFromIntent(@NonNull Intent intent) {
        time = System.currentTimeMillis();
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Missing temperature, voltage and plugged default to 0, unlike status and level which
        // default to -1 and keep the sample invalid.
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
    }

    private void readBatteryManager(@NonNull Context context) {
        // Before API 28 the sample keeps its -1 defaults and stays invalid.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager == null) {
            return;
        }

        try {
            // Only unset values are filled, so anything already read is kept.
            if (level == -1) {
                level = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            }
            if (status == -1) {
                status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            }
            // isCharging() gives only a boolean, so plugged becomes 1 or 0 rather than a charger
            // type.
            plugged = batteryManager.isCharging() ? 1 : 0;
        } catch (Exception e) {
            AppLog.warn(LOG_TAG, "Unable to read battery data");
        }
    }

    /**
     * @return the charge level
     */
    protected int getLevel() {
        return level;
    }

    /**
     * @return the level scale (100 = full charge)
     */
    public int getScale() {
        return scale;
    }

    /**
     * @return the percentage of charge based on the given scale
     */
    public int getPercent(int scale) {
        // For example, a level of 150 on a scale of 200 gives (100 / 200) * 150 = 75. A scale of 0
        // makes the float division infinite, which the int cast clamps to Integer.MAX_VALUE or
        // MIN_VALUE.
        return (int) ((100f / scale) * level);
    }

    /**
     * Time and temperature are ignored, and voltages under 100 apart count as equal, so small
     * voltage jitter does not create a new stored sample. hashCode is not overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BatterySample) {
            BatterySample o = (BatterySample) obj;
            return (o.level == level && o.status == status && o.plugged == plugged && Math.abs(o.voltage - voltage) < 100);
        }
        return false;
    }

    /**
     * @return the plugged state, 0 if the battery is not plugged to a charger.
     */
    public int getPlugged() {
        return plugged;
    }

    /**
     * @return the charge status id based on the constants in {@link BatteryManager}
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return the temperature in Celsius degree
     */
    public double getTemperature() {
        // The raw value is in tenths of a degree: 253 becomes 25.3.
        return (double) temperature / 10;
    }

    public long getTime() {
        return time;
    }

    /**
     * @return a new {@link ContentValues} that represents the BatterySample
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(BatteryContract._ID, time);
        cv.put(BatteryContract.COLUMN_STATUS, status);
        cv.put(BatteryContract.COLUMN_LEVEL, level);
        cv.put(BatteryContract.COLUMN_TEMP, temperature);
        cv.put(BatteryContract.COLUMN_VOLT, voltage);
        cv.put(BatteryContract.COLUMN_PLUGGED, plugged);
        return cv;
    }

    /**
     * @return the charge voltage
     */
    public int getVoltage() {
        return voltage;
    }

    /**
     * @return true if the battery is plugged to a charger.
     */
    public boolean isPlugged() {
        return plugged != 0;
    }

    /**
     * @return true if the current model has minimal data ready.
     */
    public boolean isValid() {
        // Temperature, voltage and plugged are not checked, since they default to 0.
        return (status >= 0 && level >= 0);
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US,
                "BatterySample{time=%d, status=%d, level=%d, temp=%d, volt=%d, plugged=%d}",
                time, status, level, temperature, voltage, plugged);
    }
}
