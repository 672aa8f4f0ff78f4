/*
 * Progress listener: start, pause, and progress reported as an integer percent value.
 */
package callbacks;

public interface ProgressCallback {
    void onStart();
    void onProgress(int percent);
    void onPause();
}
