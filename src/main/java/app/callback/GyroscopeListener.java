/*
 * Callback contract that receives a float array together with a long millisecond value.
 */
package app.callback;

public interface GyroscopeListener {

    void onGyroscopeChanged(float[] array, long milliseconds);

}
