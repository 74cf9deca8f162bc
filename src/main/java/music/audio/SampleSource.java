package music.audio;

/**
 * One voice of the Synthesizer: it takes a request, then adds its samples into the mix while
 * active.
 */
public interface SampleSource {
	boolean isActive();

	/** The time of the last request, in nanoseconds. */
	long getReleaseTime();

	/** Adds frames samples into mix. */
	void render(float[] mix, int frames);

	void handle(long time, AudioRequest request);
}
