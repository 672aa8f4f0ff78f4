/*
 * Callback contract whose single method passes a float sample array and a long millisecond value.
 */
package app.callback;

public interface WaveformListener {

    void onSamples(float[] array, long milliseconds);

}
