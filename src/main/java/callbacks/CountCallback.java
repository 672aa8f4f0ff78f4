/*
 * Listener for a counter: each new count, a reset, and completion.
 */
package callbacks;

public interface CountCallback {
    void onCount(int count);
    void onReset();
    void onFinish();
}
