/*
 * Mixes eight voices made by a factory into a mono buffer. handleEvent hands each request to a
 * free voice, or else the oldest one, stamped with System.nanoTime. render lets each active voice
 * write into a reused float array, and GainSmoother then applies gain and limiting. After stop,
 * render returns false and writes nothing.
 */
package music.audio;

import java.util.Arrays;

public class Synthesizer implements BufferRenderer {
	private SampleSource[] voices;
	private float[] mixBuffer;
	private boolean running = true;
	private float gain = 1f;
	private GainSmoother smoother;

	public interface VoiceFactory {
		SampleSource createVoice();
	}

	public Synthesizer(VoiceFactory factory) {
		smoother = new GainSmoother();
		voices = new SampleSource[8];
		for (int i = 0; i < voices.length; i++)
			voices[i] = factory.createVoice();
	}

	/**
	 * Returns the first inactive voice. If all are active, it returns the oldest, the one with the
	 * earliest release time.
	 */
	private SampleSource findFreeVoice() {
		int oldestActive = -1;
		for (int i = 0; i < voices.length; i++) {
			if (!voices[i].isActive()) {
				return voices[i];
			} else {
				if (oldestActive == -1 || voices[i].getReleaseTime() < voices[oldestActive].getReleaseTime())
					oldestActive = i;
			}
		}

		// Retrigger active
		return voices[oldestActive];
	}

	private long now() {
		return System.nanoTime();
	}

	/* Render 32-bit float array into audio buffer (which must be mono) */
	@Override
	public boolean render(AudioBuffer buffer) {
		if (buffer.getChannels() != 1) {
			throw new IllegalArgumentException(
					"Only mono buffers supported");
		}
		if (!running)
			return false;
		int frames = buffer.getFrameCount();
		// With no active voice the buffer is zeroed and the smoother is skipped, so its gain state
		// carries over unchanged to the next block that sounds.
		if (!hasActiveVoices()) {
			buffer.clear(0, frames);
			return true;
		}
		// The scratch array grows to twice the requested frames and is then reused; only the first
		// frames entries are cleared and used.
		if (mixBuffer == null || mixBuffer.length < frames) {
			mixBuffer = new float[frames * 2];
		}
		Arrays.fill(mixBuffer, 0, frames, 0.f);

		for (int i = 0; i < voices.length; i++) {
			if (voices[i].isActive()) {
				voices[i].render(mixBuffer, frames);
			}
		}

		smoother.process(mixBuffer, frames, buffer, gain);
		return true;
	}

	public boolean hasActiveVoices() {
		for (int i = 0; i < voices.length; i++) {
			if (voices[i].isActive()) {
				return true;
			}
		}
		return false;
	}

	public void handleEvent(AudioRequest request) {
		SampleSource voice = findFreeVoice();
		voice.handle(now(), request);
	}

	public void setGain(float gain) {
		this.gain = gain;
	}

	public void stop() {
		running = false;
	}

}
