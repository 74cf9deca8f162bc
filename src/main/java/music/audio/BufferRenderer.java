/*
 * Fills an audio buffer and reports whether rendering went on; Synthesizer returns false once
 * stopped.
 */
package music.audio;

public interface BufferRenderer {
	boolean render(AudioBuffer buffer);
}
