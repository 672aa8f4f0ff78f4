/*
 * Shares one system registration for the magnetic field sensor among many PhaseListener objects.
 * The first addListener registers it, and the removal that empties the list unregisters it. Each
 * event's three values go to every listener through onSamples2, together with the event timestamp.
 */
package app.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;

import app.callback.PhaseListener;

/**
 * Registers TYPE_MAGNETIC_FIELD and forwards its samples to PhaseListener.onSamples2, the
 * geomagnetic input that the rotation sensor needs to know where north is.
 */
public class GyroscopeSensor extends SensorListenerBase {
    private final ArrayList<PhaseListener> listeners = new ArrayList<>();
    /**
     * One array is reused for every event and every listener, and the next event overwrites it, so
     * a listener that keeps the values must copy them.
     */
    private final float[] sensorValues = new float[3];
    private final SensorManager sensorManager;

    public GyroscopeSensor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The system sensor is registered only for the first listener; adding the same listener
     * twice has no effect.
     */
    public void addListener(PhaseListener listener, int samplingPeriodUs, int maxReportingLatencyUs) {
        if (listeners.isEmpty()) {
            // Only the first listener's sampling period and latency are used; later listeners
            // share that rate.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), samplingPeriodUs, maxReportingLatencyUs);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes the listener; the system sensor is unregistered once none is left. */
    public void removeListener(PhaseListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, sensorValues, 0, 3);
            // Iterating a copy lets a listener add or remove listeners from inside its own
            // callback.
            for (PhaseListener listener : new ArrayList<>(listeners)) {
                listener.onSamples2(sensorValues, event.timestamp);
            }
        }
    }
}
