/*
 * Feeds synthetic sine tones through a stubbed microphone into PitchDetector and checks the last
 * pitch it reports. detect() installs an AudioRecord source that yields one second of samples and
 * then 0, starts the detector on an AudioRecorder at 44100 Hz, waits until it stops running and
 * returns the last onPitch frequency.
 */
package com.gartetec.tuner.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import tuner.PitchDetector;

@RunWith(RobolectricTestRunner.class)
public class MicrophonePitchTest {

	/** One second of a sine at the microphone, 16-bit little-endian at 44100 Hz, then the end. */
	private static double detect(double hz) throws Exception {
		// Counts samples sent across reads, so the sine's phase carries on from one buffer to the
		// next.
		int[] sent = {0};
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// After 44100 samples, one second, reads return 0 bytes.
				if (sent[0] >= 44100) return 0;
				for (int i = offset; i < offset + size; i += 2, sent[0]++) {
					// Amplitude 8000 out of the 16-bit range of ±32767.
					short s = (short) (8000 * Math.sin(2 * Math.PI * hz * sent[0] / 44100));
					// Little-endian order: low byte first, then the high byte.
					data[i] = (byte) s;
					data[i + 1] = (byte) (s >> 8);
				}
				return size;
			}
		});
		double[] heard = {0};
		PitchDetector detector = new PitchDetector();
		detector.setListener(new PitchDetector.PitchDetectorListener() {
			public void onActiveChanged(boolean active) {}
			public void onLevel(boolean above, double level) {}
			public void onPitch(double frequency) { heard[0] = frequency; }
		});
		detector.start(new AudioRecorder(44100), 44100);
		while (detector.isRunning()) Thread.sleep(10);
		return heard[0];
	}

	@Test
	public void toneAtTheMicrophoneIsHeardAtItsFrequency() throws Exception {
		for (double hz : new double[] {82.41, 1760.0}) {
			// The tolerance is 0.06% of the frequency: about ±0.049 Hz at 82.41 Hz and ±1.056 Hz
			// at 1760 Hz.
			assertEquals(hz, detect(hz), hz * 0.0006);
		}
	}
}
