/*
 * Audio sink that also reports its queued buffer capacity in frames.
 */
package music.audio;

public abstract class BufferedAudioSink extends AudioSink {
	public abstract long getBufferFrames();
}
