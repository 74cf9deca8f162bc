/*
 * Empty receiver type whose class name SessionHelper uses when unregistering media button events.
 */
package app.playback;

import android.content.BroadcastReceiver;

public abstract class MediaButtonReceiver extends BroadcastReceiver {
}
