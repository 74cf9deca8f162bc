/*
 * Generates a mono sine tone at a set frequency and volume, advancing the phase by 2 pi times
 * frequency over sample rate each sample. It offers three envelope shapes: a fast decay, a linear
 * attack, and a velocity-scaled envelope with optional ramps. Phase and envelope carry over
 * between calls, except after renderDecaying, which resets both to 0.
 */
package music.audio;

public class SineOscillator {
	private double phase;
	private double frequency;
	private double envelope = 0d;
	private double volume = 1;
	private final double sampleRate;

	public SineOscillator(double sampleRate) {
		this.phase = 0;
		this.sampleRate = sampleRate;
	}

	/*
	 * Only use when you want a rapidly decaying tone; use renderEnvelope
	 * otherwise.
	 */
	public int renderDecaying(AudioBuffer buffer) {
		final double amplitude = 0.9765923032319102;
		// Writes at most 8192 frames and returns the number written. The envelope falls by 1
		// percent per sample, to about 0.37 of its start after 100 samples.
		int range = Math.min(buffer.getFrameCount(), 8192);
		for (int i = 0; i < range; i++) {
			buffer.setSample(
					i,
					0,
					(float) (Math.sin(phase) * amplitude * envelope * volume));
			phase += 2d * Math.PI * frequency / sampleRate;
			envelope *= 0.99;
		}
		phase = 0;
		envelope = 0;
		return range;
	}

	public void setFrequency(double freq) {
		this.frequency = freq;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public void renderAttack(AudioBuffer buffer) {
		final double amplitude = 0.9765923032319102;
		for (int i = 0; i < buffer.getFrameCount(); i++) {
			buffer.setSample(
					i,
					0,
					(float) (Math.sin(phase) * amplitude * envelope * volume));
			phase += 2d * Math.PI * frequency / sampleRate;
			// The envelope gains 0.01 per sample, reaches full level after 100 samples, and stays
			// there across later calls.
			envelope = Math.min(1, envelope + 0.01);
		}
	}

	public void renderEnvelope(float[] buffer, int velocity, int length,
			boolean overwrite, boolean rampUp, boolean rampDown) {
		final double amplitude = 0.9765923032319102;

		// The envelope holds velocity / 127, so 127 gives 1.0; a ramp-up starts it at 0.
		final double level = (double) velocity / 127;
		envelope = rampUp ? 0 : level;
		// At 44100 Hz the ramp up is 1102 samples and the ramp down 4410, each capped at length;
		// where the two overlap, the ramp up wins. With overwrite false the tone is added into the
		// buffer, which allows mixing.
		int rampUpLen = rampUp ? Math.min(length, (int) sampleRate / 40) : 0;
		int rampDownLen = rampDown ? Math.min(length, (int) sampleRate / 10)
				: 0;
		for (int i = 0; i < length; i++) {
			double result = (Math.sin(phase) * amplitude * envelope * volume);
			if (overwrite)
				buffer[i] = (float) result;
			else
				buffer[i] += (float) result;

			phase += 2d * Math.PI * frequency / sampleRate;
			if (i < rampUpLen) {
				envelope = Math.min(level, envelope + level / rampUpLen);
			} else if (i >= length - rampDownLen) {
				envelope = Math.max(0, envelope - level / rampDownLen);
			} else {
				envelope = level;
			}
		}
	}

}
