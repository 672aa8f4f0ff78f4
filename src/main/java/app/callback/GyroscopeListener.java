package app.callback;

/**
 * Callback for a batch of gyroscope samples plus a time value in milliseconds.
 */
public interface GyroscopeListener {

    void onSamples(float[] array, long milliseconds);

}
