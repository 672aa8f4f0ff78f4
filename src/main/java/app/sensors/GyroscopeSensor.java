package app.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

import app.callback.PhaseListener;

/**
 * Registers TYPE_MAGNETIC_FIELD and forwards its samples to PhaseListener.onPhaseSamples: the
 * third input of the orientation fusion, beside gravity (AccelerometerSensor) and the rotation
 * rate (MagnetometerSensor, which reads the gyroscope).
 */
public class GyroscopeSensor extends SensorListenerBase {
    private static final String TAG = "GyroscopeSensor";
    private final ArrayList<PhaseListener> listeners = new ArrayList<>();
    private final float[] sensorValues = new float[3];
    private final SensorManager sensorManager;

    public GyroscopeSensor(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * The sensor is registered for the first listener only. Adding the same listener twice has
     * no effect.
     */
    public void addListener(PhaseListener listener, int samplingPeriodUs, int maxReportingLatencyUs) {
        if (listeners.isEmpty()) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensor == null || !sensorManager.registerListener(this, sensor, samplingPeriodUs, maxReportingLatencyUs)) {
                Log.w(TAG, "Magnetic field sensor not available");
            }
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes the listener; the sensor is released once no listener is left. */
    public void removeListener(PhaseListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, sensorValues, 0, Math.min(3, event.values.length));
            for (PhaseListener listener : new ArrayList<>(listeners)) {
                listener.onPhaseSamples(sensorValues, event.timestamp);
            }
        }
    }
}
