/*
 * Operations that a playback service and its clients call on a player.
 */
package app.playback;

public interface MediaPlayer {
    void play();
    void pause();
    void stop();
    void release();
    void destroy();
    void setVolumeDucked(boolean ducked);
}
