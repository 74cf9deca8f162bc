/*
 * Turns an event source into a buffered audio sink.
 */
package music.theory;

import music.audio.BufferedAudioSink;
import music.audio.EventHandler;

public interface Resolver {

	BufferedAudioSink resolve(EventHandler source);

}
