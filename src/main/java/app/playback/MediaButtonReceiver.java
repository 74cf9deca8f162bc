package app.playback;

import app.media.ServiceBase;

/**
 * Its class name identifies the media button receiver that SessionHelper unregisters.
 */
public abstract class MediaButtonReceiver extends ServiceBase {
}
