package tuner2;

import java.util.Arrays;

/**
 * Computes the power spectrum of a real signal.
 */
public class SpectrumCalculator {
	/**
	 * Applied to the signal before the transform and to the power values after it.
	 */
	final SpectralProcessor processor;
	final double[] buffer;
	final double[] power;

	public SpectrumCalculator(SpectralProcessor processor, int size, int minFill) {
		// Keep the padded length even.
		int paddedSize = size + minFill;
		// An odd padded length gives up one fill slot, so the pair loop below never reads past the
		// end; size 10 with minFill 5 gives 14.
		if (paddedSize % 2 == 1) {
			minFill -= 1;
		}
		buffer = new double[size + minFill];
		power = new double[buffer.length];
		this.processor = processor;
		processor.setSize(buffer.length);
	}

	/**
	 * @param in The input signal, must be of size 'size', or smaller.
	 * @param out An array to store the result, must be of size size/2.
	 */
	public void transform(double[] in, double[] out) {
		Arrays.fill(buffer, 0);
		System.arraycopy(in, 0, buffer, 0, in.length);
		processor.preProcess(buffer);
		
		// Slots 0 and 1 are squared alone; from 2 on, each even/odd pair becomes one power value
		// at the even index.
		for (int i = 0; i < 2; i++) {
			power[i] = buffer[i] * buffer[i];
		}
		for (int i = 2; i < buffer.length; i += 2) {
			power[i] = buffer[i] * buffer[i] + buffer[i + 1] * buffer[i + 1];
			power[i + 1] = 0;
		}
		processor.postProcess(power);
		
		// Return only the lower half of the spectrum.
		System.arraycopy(power, 0, out, 0, out.length);
	}

}
