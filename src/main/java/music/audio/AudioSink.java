/*
 * Abstract output for audio buffers with event markers. write sends a whole buffer through
 * writeSamples, starting at offset zero.
 */
package music.audio;

public abstract class AudioSink {
	public abstract void markEvent(Object playbackEvent);

	public final void write(AudioBuffer buffer) {
		writeSamples(buffer, 0, buffer.getFrameCount());
	}

	public abstract void writeSamples(AudioBuffer buffer, int offset, int length);

	/** Return the sample rate in Hz. */
	public abstract long getSampleRate();

	public abstract void stop(boolean flush);
}
