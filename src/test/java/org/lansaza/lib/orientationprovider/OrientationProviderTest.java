/*
 * Adds shadow gravity, magnetic and gyroscope sensors and starts the provider made by the default
 * factory, with a callback that keeps only the newest OrientationData. It then feeds one event
 * from each sensor, with timestamps in rising order, and checks the last pitch and roll to within
 * half a degree.
 */
package org.lansaza.lib.orientationprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OrientationProviderTest {

    /**
     * The provider the factory makes fuses gravity, the magnetic field and the gyroscope: a
     * device facing north with its top tilted 30 degrees gives a pitch of -30 and no roll.
     */
    @Test
    public void sensorValuesGiveRollAndPitch() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The sensors are added before start so the provider can find all three and register for
        // them. sendSensorEventToListeners reaches only listeners that are registered.
        sensors.addSensor(gravity);
        sensors.addSensor(magnetic);
        sensors.addSensor(gyroscope);
        AtomicReference<OrientationData> last = new AtomicReference<>();
        OrientationProvider provider = DefaultOrientationProviderFactory.INSTANCE.createProvider(app, last::set);
        provider.start(OrientationProviderConfig.getDefault());

        double g = SensorManager.GRAVITY_EARTH;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
                .setValues(new float[]{0f, 22f, -40f}).setTimestamp(1_000_000L).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setValues(new float[]{0f, (float) (g * Math.sin(Math.PI / 6)), (float) (g * Math.cos(Math.PI / 6))})
                .setTimestamp(2_000_000L).build());
        // Zero rates add no rotation. The timestamps are in nanoseconds, one millisecond apart.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0f, 0f, 0f}).setTimestamp(3_000_000L).build());

        // data holds whatever the callback received last. A null means the provider never reported
        // a result.
        OrientationData data = last.get();
        assertNotNull(data);
        assertEquals(-30f, data.getPitch(), 0.5f);
        assertEquals(0f, data.getRoll(), 0.5f);
        provider.stop();
    }
}
