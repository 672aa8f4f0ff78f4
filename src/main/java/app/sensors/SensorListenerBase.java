/*
 * Abstract SensorEventListener base that defines a shared 40,000-microsecond sampling period and
 * report period.
 */
package app.sensors;

import android.hardware.SensorEventListener;

public abstract class SensorListenerBase implements SensorEventListener {
    public static final int SAMPLING_PERIOD_US = 40000;
    public static final int REPORT_PERIOD_US = 40000;
}
