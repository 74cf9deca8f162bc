/*
 * Turns each buffer from AudioReader into a pitch estimate. FrequencyAnalyzer output is added into
 * accumulated, and peaks are chosen in it and in the current frame. history keeps running sums of
 * the chosen peak, so differences give averages over about 80 ms and 800 ms. When these averages
 * differ beyond isPitchChanged and the current peak is not near a harmonic of the slow average,
 * both stores reset and that frame reports nothing.
 */
package tuner2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PitchTracker implements AudioReader.BufferListener {

	public static class PitchEstimate {
		public final Double frequency;
		public final double level;
		PitchEstimate(double f, double l) {
			if(f > 0) frequency = f;
			else frequency = null;
			level = l;
		}
	}

	public interface PitchListener {
		void onPitch(PitchEstimate estimate);
	}

	private final List<Double> history = new ArrayList<>(600);
	private final PitchDetector detector = new PitchDetector();

	private final PitchListener listener;
	private final double[] accumulated;
	private final double[] power;
	private final FrequencyAnalyzer analyzer;
	private final double overlap;
	private final double sampleRate;
	private final int bufferSize;

	public PitchTracker(PitchListener listener, SpectralProcessor processor, double overlap, double sampleRate,
			int bufferSize) {
		this.listener = listener;
		this.overlap = overlap;
		this.sampleRate = sampleRate;
		this.bufferSize = bufferSize;

		power = new double[bufferSize / 2 / 2];
		accumulated = new double[power.length];
		analyzer = new FrequencyAnalyzer(processor, bufferSize / 2);
	}

	public static boolean isHarmonicRatio(double a, double b) {
		if (a <= 0 || b <= 0 || Double.isNaN(a) || Double.isNaN(b)) return false;
		double ratio = Math.max(a, b) / Math.min(a, b);
		for (int multiple = 2; multiple <= 6; multiple++) {
			// A threshold of 0.0203 in natural log is about ±35 cents around each multiple from 2
			// to 6.
			double threshold = 0.0203;
			if (Math.abs(Math.log(ratio / multiple)) < threshold) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPitchChanged(double a, double b) {
		// Threshold on the natural log of the ratio.
		double threshold = 0.0404;

		if (a <= 0 || b <= 0 || Double.isNaN(a) || Double.isNaN(b)) return false;

		return Math.abs(Math.log(b / a)) > threshold;
	}

	@Override
	public void onBuffer(double[] buffer) {

		analyzer.analyze(power, buffer);

		for (int i = 0; i < power.length; i++) {
			accumulated[i] += power[i];
		}

		double corrPeak = detector.findPeakAboveRatio(accumulated, 0.9, false);
		double freqPeak = detector.findClosestPeak(power, corrPeak);
		double correctedPeak = detector.findPeakAbove(power, 0.9);

		if (correctedPeak <= 0) {
			correctedPeak = freqPeak;
		}

		double currentPitch;
		if (history.size() > 0) {
			// history stores running sums, so the difference between two entries divided by their
			// index gap is the mean peak over that span.
			currentPitch = history.get(history.size() - 1) + correctedPeak;
		} else {
			currentPitch = correctedPeak;
		}
		history.add(currentPitch);
		double frameLength = (1.0 - overlap) * (bufferSize / 2) / sampleRate;
		// Example: bufferSize 4096, overlap 0.75 and 44100 Hz give frames of about 11.6 ms, so the
		// look-backs are 7 and 69 frames. On the first frame both spans are zero, the averages are
		// NaN and isPitchChanged returns false.
		int fastLookBackIdx = Math.max(0, history.size() - 1 - (int) (0.080d / frameLength + 0.5d));
		double recentPitch = (currentPitch - history.get(fastLookBackIdx))
				/ (history.size() - 1 - fastLookBackIdx);
		int slowLookBackIdx = Math.max(0, history.size() - 1 - (int) (0.800d / frameLength + 0.5d));
		double averagePitch = (currentPitch - history.get(slowLookBackIdx))
				/ (history.size() - 1 - slowLookBackIdx);
		if (isPitchChanged(recentPitch, averagePitch) && !isHarmonicRatio(correctedPeak, averagePitch)) {
			Arrays.fill(accumulated, 0);
			history.clear();
		}

		if (history.size() >= 1) {
			// freqPeak is used as a period in samples, and −1 gives a negative value, which
			// PitchEstimate stores as null.
			PitchEstimate p = new PitchEstimate(sampleRate / freqPeak, PitchDetector.levelDb(buffer));
			listener.onPitch(p);
		}
	}

}
