package app.filter;

/**
 * Smooths a stream of sensor vectors: each result is the average of the last samples, as many as
 * the window size.
 */
public class LowPassFilter {
    private int windowSize = 1;
    private float[][] window;
    private int count = 0;
    private int next = 0;

    /** Sets how many samples are averaged, and forgets the samples seen so far. */
    public void setWindowSize(int windowSize) {
        this.windowSize = Math.max(1, windowSize);
        this.window = null;
        this.count = 0;
        this.next = 0;
    }

    /**
     * Adds a sample and returns the average of the samples in the window, as a new array of the
     * sample's length.
     */
    public float[] filter(float[] values) {
        if (window == null || window[0].length != values.length) {
            window = new float[windowSize][values.length];
            count = 0;
            next = 0;
        }
        System.arraycopy(values, 0, window[next], 0, values.length);
        next = (next + 1) % windowSize;
        count = Math.min(count + 1, windowSize);
        float[] result = new float[values.length];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < values.length; j++) {
                result[j] += window[i][j] / count;
            }
        }
        return result;
    }
}
