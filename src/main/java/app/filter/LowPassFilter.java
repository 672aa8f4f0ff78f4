/*
 * Keeps a sliding window of copied samples and returns their per-component mean. A smaller window
 * size takes effect at the next filter call, when the oldest extra samples are dropped.
 */
package app.filter;

import java.util.ArrayDeque;

/**
 * Smooths sensor vectors: each output value is the mean of the last window-size inputs.
 */
public class LowPassFilter {
    private final ArrayDeque<float[]> window = new ArrayDeque<>();
    private int windowSize = 1;

    /** Sets how many of the last samples are averaged (at least one). */
    public void setWindowSize(int windowSize) {
        this.windowSize = Math.max(1, windowSize);
    }

    /** Adds the sample and returns a new array with the mean of the samples in the window. */
    public float[] filter(float[] values) {
        window.addLast(values.clone());
        while (window.size() > windowSize) {
            window.removeFirst();
        }
        float[] mean = new float[values.length];
        for (float[] sample : window) {
            for (int i = 0; i < mean.length; i++) {
                // Window 2, inputs [2] then [4]: 2/2 + 4/2 = 3. The first call returns the sample
                // itself.
                mean[i] += sample[i] / window.size();
            }
        }
        return mean;
    }
}
