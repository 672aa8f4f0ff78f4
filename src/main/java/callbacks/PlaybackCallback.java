/*
 * Two notifications with no arguments, marking when playback starts and stops.
 */
package callbacks;

public interface PlaybackCallback {
    void onStart();
    void onStop();
}
