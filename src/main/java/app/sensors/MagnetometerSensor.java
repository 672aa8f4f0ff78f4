package app.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

import app.callback.PowerListener;
import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Registers TYPE_GYROSCOPE and forwards its samples to PowerListener.onPowerSamples, optionally
 * rotated by alignmentRotation.
 */
public class MagnetometerSensor extends SensorListenerBase {
    private static final String TAG = "d";
    private long timestamp = 0L;
    private Rotation xAxisRotation;
    private Rotation yAxisRotation;
    private Rotation alignmentRotation;
    private Vector3D inputVector;
    private Vector3D alignedVector;
    private ArrayList<PowerListener> listeners;
    private float[] sensorValues = new float[3];
    private SensorManager sensorManager;
    private boolean aligned = false;

    public MagnetometerSensor(Context context) {
        initRotations();
        this.listeners = new ArrayList<>();
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void initRotations(){
        // Angles are in radians: 90*PI/180 is PI/2.
        Vector3D xVector = new Vector3D((double)1, (double)0, (double) 0);
        this.xAxisRotation = new Rotation(xVector, 90*Math.PI/180);
        Vector3D yVector = new Vector3D((double)0, (double)1, (double) 0);
        this.yAxisRotation = new Rotation(yVector, -90*Math.PI/180);
        this.alignmentRotation = this.yAxisRotation.applyTo(this.xAxisRotation);
    }

    /**
     * This iterates the live list, so adding or removing a listener from inside onPowerSamples throws
     * ConcurrentModificationException.
     */
    private void notifyListeners(){
        for(PowerListener listener : this.listeners){
            listener.onPowerSamples(this.sensorValues,this.timestamp);
        }
    }

    private float[] alignValues(float[] rawValues){
        this.inputVector = new Vector3D((double)rawValues[0],(double)rawValues[1], (double)rawValues[2]);
        this.alignedVector = this.alignmentRotation.applyTo(this.inputVector);
        float[] alignedValues = new float[]{
                (float)this.alignedVector.getX(), (float)this.alignedVector.getY(), (float)this.alignedVector.getZ() };
        return alignedValues;
    }

    /**
     * The sensor is registered only for the first listener. If registration fails, only a warning
     * is logged and the listener is still added, so it never receives samples.
     */
    public void addListener(PowerListener listener, int samplingPeriodUs, int maxReportingLatencyUs){
        if(this.listeners.size() == 0) {
            if(!this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), samplingPeriodUs, maxReportingLatencyUs)){
                Log.w(TAG,"Gyro sensor not available");
            }
        }
        if(this.listeners.indexOf(listener) == -1) {
            this.listeners.add(listener);
        }
    }

    public void setAligned(boolean aligned){
        this.aligned =aligned;
    }

    public void removeListener(PowerListener listener){
        int listenerIndex = this.listeners.indexOf(listener);
        if(listenerIndex >= 0) {
            this.listeners.remove(listenerIndex);
        }
        // This unregisters whenever the list is empty, even if the listener was never added.
        if(this.listeners.size() == 0) {
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;

        if(mySensor.getType() == Sensor.TYPE_GYROSCOPE){
            System.arraycopy(event.values,0,this.sensorValues,0,event.values.length);
            this.timestamp = event.timestamp;
            // When aligned, sensorValues becomes a new array on each event; otherwise the same
            // buffer is reused, so listeners must copy values they keep.
            if(this.aligned){
                this.sensorValues = this.alignValues(this.sensorValues);
            }
            this.notifyListeners();
        }
    }
}
