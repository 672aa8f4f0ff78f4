/*
 * Playback state notifications; onProgress carries the current position and the total duration.
 */
package callbacks;

public interface PlaybackStateCallback {
    void onBuffer();
    void onPlay();
    void onProgress(int position, int duration);
    void onPause();
    void onResume();
    void onClose();
}
