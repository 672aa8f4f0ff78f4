/*
 * Callback contract whose single method passes a float sample array and a long millisecond value.
 */
package app.callback;

public interface PowerListener {

    void onSamples3(float[] array, long milliseconds);

}
