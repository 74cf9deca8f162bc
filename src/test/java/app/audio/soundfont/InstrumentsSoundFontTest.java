package app.audio.soundfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import music.audio.AudioBuffer;
import music.audio.Note;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsSoundFontTest {

	/** Frequency from the first to the last upward zero crossing. */
	private static double frequency(AudioBuffer buffer) {
		double first = -1, last = 0;
		int crossings = 0;
		for (int i = 1; i < buffer.getFrameCount(); i++) {
			float a = buffer.getSample(i - 1, 0), b = buffer.getSample(i, 0);
			if (a <= 0 && b > 0) {
				last = i - 1 + a / (a - b);
				if (first < 0) first = last;
				crossings++;
			}
		}
		return (crossings - 1) * 44100 / (last - first);
	}

	private static float peak(AudioBuffer buffer, int from, int to) {
		float peak = 0;
		for (int i = from; i < to; i++) peak = Math.max(peak, Math.abs(buffer.getSample(i, 0)));
		return peak;
	}

	@Test
	public void eachPresetSoundsAtTheNoteAsked() throws Exception {
		SoundFontReader reader = new SoundFontReader();
		reader.load(RuntimeEnvironment.getApplication().getAssets().open("Instruments.SF2"));
		VoiceRenderer renderer = new VoiceRenderer(new Voice(44100, false), reader.getData());
		Note c5 = Note.fromMidi(72);
		for (int preset = 0; preset < 3; preset++) {
			renderer.selectPreset(preset);
			AudioBuffer tone = renderer.render(c5, 127, 1000);
			assertEquals(44100, tone.getFrameCount());
			assertEquals(Note.frequency(c5), frequency(tone), 0.1);
		}
		renderer.selectPreset(0);
		AudioBuffer piano = renderer.render(c5, 127, 1000);
		assertTrue(peak(piano, 39000, 43000) < 0.01 * peak(piano, 0, 4000));
	}
}
