/*
 * Callback that receives an event payload together with the clock time, in samples, at which it is
 * handled.
 */
package music.audio;

public interface EventHandler {
	void handle(long timeStamp, Object payload);
}
