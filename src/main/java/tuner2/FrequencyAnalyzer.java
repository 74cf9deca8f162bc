/*
 * Fills corr with the lower half of a zero-padded spectrum from SpectrumCalculator. Each bin i is
 * divided by the summed energy of the signal's first length−i samples and of its samples from i
 * on. Both sums come from a running prefix sum of squares.
 */
package tuner2;

/**
 * Computes a power-normalized spectrum of a signal, zero padded to a power of two.
 */
public class FrequencyAnalyzer {

	private final int halfLength;
	private final double spectrum[];
	private final double cumulativePower[];
	final SpectrumCalculator calculator;

	public FrequencyAnalyzer(SpectralProcessor processor, int length) {
		cumulativePower = new double[length + 1];
		halfLength = length / 2;
		spectrum = new double[halfLength];
		// Example: length 2048 gives 3072, which rounds up to 4096, so 2048 zeros pad the signal.
		int npot = nextPowerOfTwo(halfLength + length);
		calculator = new SpectrumCalculator(processor, length, npot - length);
	}

	private void accumulatePower(double[] signal) {
		double cumulative = 0;
		cumulativePower[0] = 0;
		for (int i = 0; i < signal.length; i++) {
			cumulative += signal[i] * signal[i];
			cumulativePower[i + 1] = cumulative;
		}
	}
	
	private int nextPowerOfTwo(int length) {
		int result = length - 1;
		for(int i = 1; ((result + 1) & result) > 0; i <<= 1) {
			result |= (result >> i);
		}
		return result + 1;
	}

	public void analyze(double[] corr, double[] signal) {
		double power;

		accumulatePower(signal);
		calculator.transform(signal, spectrum);
		for (int i = 0; i < halfLength; i++) {

			// For four samples of 1 and i = 1 this is 3 + 3 = 6, so corr[1] is spectrum[1] × 2 /
			// 6.
			power = cumulativePower[signal.length - i] + (cumulativePower[signal.length] - cumulativePower[i]);
			if (power > 0) {
				corr[i] = spectrum[i] * 2 / power;
			} else {
				// Avoid division by zero.
				corr[i] = 0;
			}
		}
	}
}
