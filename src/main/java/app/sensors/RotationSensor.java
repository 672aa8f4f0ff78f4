package app.sensors;

import android.annotation.TargetApi;
import android.hardware.SensorManager;

import java.util.ArrayList;

import app.callback.GyroscopeListener;
import app.callback.PhaseListener;
import app.callback.PowerListener;
import app.callback.WaveformListener;
import app.filter.LowPassFilter;

/**
 * Fuses three inputs into Euler angles: onSamples feeds gravity, onPhaseSamples the geomagnetic
 * vector, and onPowerSamples angular rates that are integrated. Nothing is output until gravity and
 * geomagnetic data have produced a rotation matrix.
 */
@TargetApi(value = 9)
public class RotationSensor implements PowerListener, PhaseListener, WaveformListener {
    public static final float COMPLEMENTARY_WEIGHT = 0.5f;
    public static final float EPSILON = 1.0E-9f;
    /**
     * Sensor timestamps are in nanoseconds; this scales them to seconds.
     */
    private static final float NS2S = 1.0E-9f;
    private static final String TAG = "b";
    private float deltaTime = 0.0f;
    private float gyroMagnitude = 0.0f;
    private float rotationAngle = 0.0f;
    private float sinHalfAngle = 0.0f;
    private float cosHalfAngle = 0.0f;
    private float[] gravity = new float[]{0, 0, 0};
    private float[] gyroValues = new float[3];
    private float[] fusedMatrix = new float[9];
    private float[] fusedAngles = new float[3];
    private float[] geomagnetic = new float[3];
    private float[] orientationAngles = new float[3];
    private float[] predictedAngles = new float[3];
    private float[] rotationMatrix = new float[9];
    private float[] outputAngles = new float[3];
    private float[] quaternion = new float[4];
    private float[] vectorMatrix = new float[9];
    private boolean hasOrientation = false;
    private boolean initialized = false;
    private long lastTimestamp;
    private ArrayList<GyroscopeListener> listeners = new ArrayList<>();
    private LowPassFilter lowPassGravity = new LowPassFilter();
    private LowPassFilter lowPassMagnetic;

    /**
     * fusedMatrix starts as the identity, so the first multiply in onPowerSamples makes it equal to
     * the accelerometer/magnetometer rotation.
     */
    public RotationSensor() {
        lowPassGravity.setWindowSize(10);
        lowPassMagnetic = new LowPassFilter();
        lowPassMagnetic.setWindowSize(10);
        fusedAngles[0] = 0;
        fusedAngles[1] = 0;
        fusedAngles[2] = 0;
        fusedMatrix[0] = 1;
        fusedMatrix[1] = 0;
        fusedMatrix[2] = 0;
        fusedMatrix[3] = 0;
        fusedMatrix[4] = 1;
        fusedMatrix[5] = 0;
        fusedMatrix[6] = 0;
        fusedMatrix[7] = 0;
        fusedMatrix[8] = 1;
    }

    /**
     * Calculate a complementary filter for each Euler angle. Takes the shortest path if
     * angles are crossing the +/-PI boundary.
     */

    private void complementaryFilter() {
        // Averaging angles on opposite sides of the +/-PI seam would point the wrong way, so the
        // negative angle is shifted by 2*PI first. Example: fused -3.0 and measured 2.9 average
        // naively to -0.05, but 0.5*(3.283)+0.5*2.9 gives 3.09. Results above PI wrap back,
        // keeping the range within (-PI, PI]. Indices 1 and 2 follow the same rule.
        if (fusedAngles[0] < -0.5 * Math.PI && orientationAngles[0] > 0.0) {
            predictedAngles[0] = (float) (0.5f * (fusedAngles[0] + 2.0 * Math.PI) + 0.5f * orientationAngles[0]);
            predictedAngles[0] -= (predictedAngles[0] > Math.PI) ? 2.0 * Math.PI : 0;
        } else if (orientationAngles[0] < -0.5 * Math.PI && fusedAngles[0] > 0.0) {
            predictedAngles[0] = (float) (0.5f * (orientationAngles[0] + 2.0 * Math.PI) + 0.5f * fusedAngles[0]);
            predictedAngles[0] -= (predictedAngles[0] > Math.PI) ? 2.0 * Math.PI : 0;
        } else {
            predictedAngles[0] = 0.5f * fusedAngles[0] + 0.5f * orientationAngles[0];
        }

        if (fusedAngles[1] < -0.5 * Math.PI && orientationAngles[1] > 0.0) {
            predictedAngles[1] = (float) (0.5f * (fusedAngles[1] + 2.0 * Math.PI) + 0.5f * orientationAngles[1]);
            predictedAngles[1] -= (predictedAngles[1] > Math.PI) ? 2.0 * Math.PI : 0;
        } else if (orientationAngles[1] < -0.5 * Math.PI && fusedAngles[1] > 0.0) {
            predictedAngles[1] = (float) (0.5f * (orientationAngles[1] + 2.0 * Math.PI) + 0.5f * fusedAngles[1]);
            predictedAngles[1] -= (predictedAngles[1] > Math.PI) ? 2.0 * Math.PI : 0;
        } else {
            predictedAngles[1] = 0.5f * fusedAngles[1] + 0.5f * orientationAngles[1];
        }

        if (fusedAngles[2] < -0.5 * Math.PI && orientationAngles[2] > 0.0) {
            predictedAngles[2] = (float) (0.5f * (fusedAngles[2] + 2.0 * Math.PI) + 0.5f * orientationAngles[2]);
            predictedAngles[2] -= (predictedAngles[2] > Math.PI) ? 2.0 * Math.PI : 0;
        } else if (orientationAngles[2] < -0.5 * Math.PI && fusedAngles[2] > 0.0) {
            predictedAngles[2] = (float) (0.5f * (orientationAngles[2] + 2.0 * Math.PI) + 0.5f * fusedAngles[2]);
            predictedAngles[2] -= (predictedAngles[2] > Math.PI) ? 2.0 * Math.PI : 0;
        } else {
            predictedAngles[2] = 0.5f * fusedAngles[2] + 0.5f * orientationAngles[2];
        }

        // Update rotation matrix
        fusedMatrix = eulerToMatrix(predictedAngles);

        // Update angles
        System.arraycopy(predictedAngles, 0, fusedAngles, 0, 3);

        // Copy to output and notify
        notifyListeners();
    }

    /**
     * getRotationMatrix returns false when the vectors are unusable, for example in free fall.
     * orientationAngles then keeps its previous values and hasOrientation is left as it was.
     */
    private void updateOrientationFromSensors() {
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(rotationMatrix, orientationAngles);

            hasOrientation = true;
        }
    }

    /**
     * Index 0 is rotation about Z, 1 about X and 2 about Y, matching the order getOrientation
     * writes. The result is Rz * (Rx * Ry) in row-major form.
     */
    private float[] eulerToMatrix(float[] eulerAngle) {
        float cosX2 = (float) Math.cos(eulerAngle[1]);
        float sinX2 = (float) Math.sin(eulerAngle[1]);
        float cosY1 = (float) Math.cos(eulerAngle[2]);
        float sinY1 = (float) Math.sin(eulerAngle[2]);
        float cosZ3 = (float) Math.cos(eulerAngle[0]);
        float sinZ3 = (float) Math.sin(eulerAngle[0]);

        float[] matRX2 = new float[]{
                1.0f, 0.0f, 0.0f,
                0.0f, cosX2, sinX2,
                0.0f, -sinX2, cosX2
        };
        float[] matRY1 = new float[]{
                cosY1, 0.0f, sinY1,
                0.0f, 1.0f, 0.0f,
                -sinY1, 0.0f, cosY1
        };
        float[] matRZ3 = new float[]{
                cosZ3, sinZ3, 0.0f,
                -sinZ3, cosZ3, 0.0f,
                0.0f, 0.0f, 1.0f
        };
        return multiplyMatrices(matRZ3, multiplyMatrices(matRX2, matRY1));
    }

    /**
     * deltaT is already half the sample interval, so rotationAngle is the half angle and the
     * result is a unit quaternion in x, y, z, w order. Example: 2 rad/s over 0.02 s arrives as
     * 0.01 and gives a half angle of 0.02 rad. Below EPSILON the axis is not normalised, which
     * avoids dividing by almost zero.
     */
    private void integrateGyro(float deltaT) {

        gyroMagnitude = (float) Math.sqrt(Math.pow(gyroValues[0], 2) +
                Math.pow(gyroValues[1], 2) +
                Math.pow(gyroValues[2], 2));

        if (gyroMagnitude > EPSILON) {
            gyroValues[0] /= gyroMagnitude;
            gyroValues[1] /= gyroMagnitude;
            gyroValues[2] /= gyroMagnitude;
        }

        rotationAngle = gyroMagnitude * deltaT;

        sinHalfAngle = (float) Math.sin(rotationAngle);
        cosHalfAngle = (float) Math.cos(rotationAngle);

        quaternion[0] = gyroValues[0] * sinHalfAngle;
        quaternion[1] = gyroValues[1] * sinHalfAngle;
        quaternion[2] = gyroValues[2] * sinHalfAngle;
        quaternion[3] = cosHalfAngle;
    }

    // Product of two row-major 3x3 matrices
    private float[] multiplyMatrices(float[] firstMatrix, float[] secondMatrix) {

        return new float[]{
                firstMatrix[0] * secondMatrix[0] + firstMatrix[1] * secondMatrix[3] + firstMatrix[2] * secondMatrix[6],
                firstMatrix[0] * secondMatrix[1] + firstMatrix[1] * secondMatrix[4] + firstMatrix[2] * secondMatrix[7],
                firstMatrix[0] * secondMatrix[2] + firstMatrix[1] * secondMatrix[5] + firstMatrix[2] * secondMatrix[8],
                firstMatrix[3] * secondMatrix[0] + firstMatrix[4] * secondMatrix[3] + firstMatrix[5] * secondMatrix[6],
                firstMatrix[3] * secondMatrix[1] + firstMatrix[4] * secondMatrix[4] + firstMatrix[5] * secondMatrix[7],
                firstMatrix[3] * secondMatrix[2] + firstMatrix[4] * secondMatrix[5] + firstMatrix[5] * secondMatrix[8],
                firstMatrix[6] * secondMatrix[0] + firstMatrix[7] * secondMatrix[3] + firstMatrix[8] * secondMatrix[6],
                secondMatrix[1] * firstMatrix[6] + secondMatrix[4] * firstMatrix[7] + secondMatrix[7] * firstMatrix[8],
                firstMatrix[6] * secondMatrix[2] + firstMatrix[7] * secondMatrix[5] + firstMatrix[8] * secondMatrix[8]
        };
    }

    /**
     * Each call post-multiplies the gyro increment, replaces fusedAngles via getOrientation, then
     * blends them with the accelerometer/magnetometer angles.
     */
    @Override
    public void onPowerSamples(float[] values, long timeStamp) {
        if (!hasOrientation) {         // wait for one magnetometer data point (so that we know about north) before doing anything.
            return;
        }

        if (!initialized) {
            // This runs once, on the first rate sample after an orientation exists.
            fusedMatrix = multiplyMatrices(fusedMatrix, rotationMatrix);
            initialized = true;
        }
        // The first sample has no interval, so nothing is integrated. The initial all-zero
        // quaternion then yields an identity vectorMatrix.
        if (lastTimestamp != 0L) {
            deltaTime = (timeStamp - lastTimestamp) * NS2S;
            System.arraycopy(values, 0, gyroValues, 0, 3);
            integrateGyro(deltaTime / 2.0f);
        }
        lastTimestamp = timeStamp;

        SensorManager.getRotationMatrixFromVector(vectorMatrix, quaternion);

        fusedMatrix = multiplyMatrices(fusedMatrix, vectorMatrix);
        SensorManager.getOrientation(fusedMatrix, fusedAngles);

        // Perform sensor fusion
        complementaryFilter();
    }

    /**
     * values may hold at most three elements, or arraycopy throws. Orientation is recomputed on
     * every gravity sample using the latest geomagnetic values.
     */
    @Override
    public void onSamples(float[] values, long timeStamp) {
        System.arraycopy(values, 0, gravity, 0, values.length);
        gravity = lowPassGravity.filter(gravity);
        updateOrientationFromSensors();
    }

    @Override
    public void onPhaseSamples(float[] values, long timeStamp) {
        // This does not recompute orientation; the new values take effect on the next gravity
        // sample.
        System.arraycopy(values, 0, geomagnetic, 0, values.length);
        geomagnetic = lowPassMagnetic.filter(geomagnetic);
    }

    public boolean hasListener(GyroscopeListener listener) {
        return listeners.contains(listener);
    }

    /**
     * Listeners all receive the same outputAngles buffer, which is overwritten on the next call,
     * so they must copy it to keep it. Changing the list from inside a callback throws
     * ConcurrentModificationException.
     */
    public void notifyListeners() {
        System.arraycopy(fusedAngles, 0, outputAngles, 0, 3);
        for (GyroscopeListener listener : listeners) {
            listener.onSamples(outputAngles, lastTimestamp);
        }
    }

    /**
     * Duplicates are allowed, and each entry is notified. removeListener drops only the first
     * occurrence.
     */
    public void addListener(GyroscopeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(GyroscopeListener listener) {
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listeners.remove(index);
        }
    }
}
