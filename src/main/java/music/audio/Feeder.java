package music.audio;

/**
 * Pulls audio from a renderer into a sink, one sink buffer at a time, until the renderer stops or
 * stop is called.
 */
public class Feeder {
	private final BufferedAudioSink sink;
	private final int channels;
	private volatile boolean running = true;

	public Feeder(BufferedAudioSink sink, int channels) {
		this.sink = sink;
		this.channels = channels;
	}

	/** Blocks the calling thread; the sink's blocking writes set the pace. */
	public void feed(BufferRenderer renderer) {
		AudioBuffer buffer = AudioBuffer.create((int) sink.getBufferFrames(), channels);
		while (running && renderer.render(buffer)) {
			sink.write(buffer);
		}
	}

	public void stop() {
		running = false;
	}
}
