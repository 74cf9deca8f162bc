/*
 * Base player that routes stopping through a PlaybackController. stop releases resources and stops
 * the service; release frees resources and ends playback without asking to stop the service.
 * Subclasses supply isPlaying and releaseResources.
 */
package app.playback;

public abstract class BasePlayer implements MediaPlayer {
    private final PlaybackController controller;

    public BasePlayer(PlaybackController controller) {
        this.controller = controller;
    }

    public void play() {
        if (!this.isPlaying()) {
            this.controller.stopService();
        }

    }

    public void stop() {
        this.handleStop(true);
    }

    public void release() {
        this.handleStop(false);
        this.controller.stopPlayback();
    }

    /**
     * Resources are released before the controller is told to stop the service.
     */
    public void handleStop(boolean stopService) {
        this.releaseResources();
        if (stopService) {
            this.controller.stopService();
        }

    }

    public void toggle() {
        // Playing stops without stopping the service; otherwise it plays.
        if (this.isPlaying()) {
            this.handleStop(false);
        } else {
            this.play();
        }

    }

    protected abstract boolean isPlaying();

    protected abstract void releaseResources();
}
