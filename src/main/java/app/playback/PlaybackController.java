/*
 * Callbacks a player uses to stop the service or end playback.
 */
package app.playback;

public interface PlaybackController {
    void stopService();
    void stopPlayback();
}
