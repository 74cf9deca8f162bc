/*
 * Static helpers measure level in dB and refine a peak by parabolic interpolation. findPeaks fills
 * the reusable peakIndices array, which findClosestPeak and findPeakAboveRatio then read, so its
 * contents hold only until the next findPeaks call.
 */
package tuner2;

/**
 * Finds peaks in analyzed frequency data.
 */
public class PitchDetector {
	
	private int peakIndices[] = new int[1024];	
	
	/**
	 * Returns 20 × log10 of the RMS value. An all-zero buffer gives negative infinity; an empty
	 * one gives NaN.
	 */
	public static double levelDb(double buf[]) {
		double level = 0;
		for (int i = 0; i < buf.length; i++) {
			level += buf[i] * buf[i];
		}
		return Math.log10(Math.sqrt(level / buf.length)) * 20;
	}

	public static double refinePeak(double[] buf, int i) {
		if (i == buf.length - 1) {
			// Can't refine the peak.
			return i;
		} else {
			// This finds the vertex of the parabola through the three points: values 1, 3, 2 give
			// divisor −6 and offset (1 − 2)/−6 ≈ 0.17.
			double divisor = 2 * (buf[i - 1] + buf[i + 1] - 2 * buf[i]);
			if (divisor == 0) {
				// No curvature around the peak.
				return i;
			} else {
				return i + (buf[i - 1] - buf[i + 1]) / divisor;
			}
		}
	}

	public double findClosestPeak(double frequencyData[], double expected) {
		
		double delta = Double.MAX_VALUE;
		// Stays −1 when no peak is found.
		double estimate = -1;
		int peaks = findPeaks(frequencyData);
		for (int i = 0; i < peaks; i++) {	
			double p = refinePeak(frequencyData, peakIndices[i]);
			if (Math.abs(p - expected) < delta) {
				delta = Math.abs(p - expected);
				estimate = p;
			}
		}
		return estimate;
	}

	public double findPeakAbove(double frequencyData[], double ratio) {
		return findPeakAboveRatio(frequencyData, ratio, true);
	}

	public double findPeakAboveRatio(double frequencyData[], double ratio, boolean accurate) {
		int peaks = findPeaks(frequencyData);
		if (peaks > 0) {
			double max = 0;
			for (int i = 0; i < peaks; i++) {
				max = Math.max(max, frequencyData[peakIndices[i]]);
			}
			for (int i = 0; i < peaks; i++) {
				int p = peakIndices[i];
				// Returns the lowest-index peak above ratio times the largest peak, not the
				// largest peak itself.
				if (frequencyData[p] > max * ratio) {
					if(accurate) {
						return refinePeak(frequencyData, p);
					} else {
						return p;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Skips the leading positive run and the negative run after it. It then records the index of
	 * the largest value in each later positive stretch once a negative value ends it, and a
	 * stretch running to the end is dropped. Example: 0, 2, −1, 1, 3, 2, −1, 4 yields one peak at
	 * index 4. buf needs at least two elements.
	 */
	public int findPeaks(double[] buf) {
		if (peakIndices.length < buf.length) {
			peakIndices = new int[buf.length];
		}
		int peaks = 0;
		int i = 1;
		while (buf[i] > 0) {
			if (i < buf.length - 1) {
				i++;
			} else {
				break;
			}
		}
		while (buf[i] < 0) {
			// Skip the negative values that follow.
			if (i < buf.length - 1) {
				i++;
			} else {
				break;
			}
		}
		double peakLevel = Double.MIN_VALUE;
		int peakIndex = -1;
		for (; i < buf.length; i++) {
			if (peakIndex != -1 && buf[i] < 0) {
				peakIndices[peaks] = peakIndex;
				peaks++;
				while (buf[i] < 0) {
					// Skip negative values after a peak.
					if (i < buf.length - 1) {
						i++;
					} else {
						break;
					}
				}
				if (i >= buf.length) break;
				peakLevel = Double.MIN_VALUE;
				peakIndex = -1;
			}
			if (buf[i] > peakLevel) {
				peakIndex = i;
				peakLevel = buf[i];
			}
		}
		return peaks;
	}

}
