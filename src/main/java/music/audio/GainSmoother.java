/*
 * Copies a float block into an output buffer while limiting its gain so that peaks stay near 0.99,
 * ramping the gain across each block to avoid clicks.
 */
package music.audio;

public class GainSmoother {
	private double peakGain = 0;
	private double currentGain = 1;

	public void process(float[] input, int numSamples,
			AudioBuffer output, float outputGain) {
		double peak = computePeak(input, numSamples);

		// Use the louder of this block and the previous one
		double lastPeak = peakGain;
		peakGain = peak;
		if (lastPeak > peak)
			peak = lastPeak;

		// Surpassed?
		double newPeakGain;
		// A peak of 1.98 gives a target gain of 0.5; any peak up to 0.99 leaves the target at 1.
		if (peak > 0.99f) {
			newPeakGain = 0.99f / peak;
		} else
			newPeakGain = 1f;
		// Require hysteresis to reduce pumping
		if (newPeakGain > currentGain)
			newPeakGain = (newPeakGain + 9 * currentGain) / 10;

		// Scale avoiding pops
		int numChannels = output.getChannels();
		int size = numSamples / numChannels;
		// A rising target moves only a tenth of the way per block, so from 0.5 toward 1 the target
		// becomes 0.55. The step is added before each frame, so the last frame reaches the target
		// exactly.
		double diff = (newPeakGain - currentGain) / size;
		for (int i = 0; i < size; i++) {
			currentGain += diff;
			for (int j = 0; j < numChannels; j++)
				output.setSample(i, j, (float) (input[i * numChannels + j]
						* currentGain * outputGain));
		}
		currentGain = newPeakGain;
	}

	private double computePeak(float[] arr, int len) {
		double peak = 0;
		for (int i = 0; i < len; i++) {
			float val = arr[i];
			if (val > peak)
				peak = val;
			if (-val > peak)
				peak = -val;
		}
		return peak;
	}
}
