package org.lansaza.lib.orientationprovider

import android.content.Context
import android.util.Log
import app.callback.GyroscopeListener
import app.sensors.AccelerometerSensor
import app.sensors.GyroscopeSensor
import app.sensors.MagnetometerSensor
import app.sensors.RotationSensor

class FusedOrientationProvider(
    context: Context,
    private val callback: OrientationCallback
) : OrientationProvider, GyroscopeListener {

    /**
     * Rotation sensor is the shared sink all three hardware sensors feed; lazily built so nothing
     * is created before start.
     */
    private val rotationSensor by lazy { RotationSensor() }
    private val accelerometerSensor by lazy { AccelerometerSensor(context) }
    private val magnetometerSensor by lazy { MagnetometerSensor(context) }
    private val gyroscopeSensor by lazy { GyroscopeSensor(context) }

    override fun start(config: OrientationProviderConfig) {
        Log.i(TAG, "Starting gyroscope sensors")
        // Sampling period and max report latency both use refreshMicros, e.g. 40 ms gives 40000
        // µs.
        accelerometerSensor.addListener(
            rotationSensor,
            config.refreshMicros,
            config.refreshMicros
        )
        gyroscopeSensor.addListener(
            rotationSensor,
            config.refreshMicros,
            config.refreshMicros
        )
        magnetometerSensor.addListener(
            rotationSensor,
            config.refreshMicros,
            config.refreshMicros
        )
        // Listener is attached after registration, so the first callbacks reflect data from all
        // three sensors.
        rotationSensor.addListener(this)
    }

    override fun onSamples(angularVelocity: FloatArray?, timeInMilliseconds: Long) {
        // Values are treated as radians and converted to degrees; heading is always reported as 0.
        if (angularVelocity != null && angularVelocity.size >= 3) {
            val roll = Math.toDegrees(angularVelocity[0].toDouble()).toFloat()
            val pitch = Math.toDegrees(angularVelocity[1].toDouble()).toFloat()
            val yaw = Math.toDegrees(angularVelocity[2].toDouble()).toFloat()
            callback.onOrientationChanged(OrientationData(roll, pitch, yaw, 0f))
        } else {
            // Null or short input still notifies the callback, with all angles zero.
            callback.onOrientationChanged(OrientationData(0f, 0f, 0f, 0f))
        }
    }

    override fun stop() {
        Log.i(TAG, "Stopping gyroscope sensors")
        // Unregisters in the same order as start, then detaches the listener so no callbacks
        // follow stop.
        accelerometerSensor.removeListener(rotationSensor)
        gyroscopeSensor.removeListener(rotationSensor)
        magnetometerSensor.removeListener(rotationSensor)
        rotationSensor.removeListener(this)
    }

    companion object {
        private const val TAG = "FusedOrientationProvider"
    }
}
