/*
 * Tests voice stealing in the Synthesizer. The factory records each voice it builds, and nine
 * single-note requests on MIDI 60 to 68 show that eight voices serve all nine notes.
 */
package tuner.audio;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import music.audio.Note;
import music.audio.Synthesizer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.services.AppServices;
import tuner.NoteMode;

@RunWith(RobolectricTestRunner.class)
public class SynthesizerVoicesTest {
	@Test
	public void aNinthNoteTakesTheVoiceOfTheOldestOfEight() {
		List<SwitchingSource> voices = new ArrayList<>();
		Synthesizer synthesizer = new Synthesizer(() -> {
			// Each voice runs at 44100 Hz and uses the app's sound font.
			SwitchingSource voice = new SwitchingSource(44100, AppServices.getSoundFont(RuntimeEnvironment.getApplication()), null);
			voices.add(voice);
			return voice;
		});
		for (int i = 0; i < 9; i++) {
			synthesizer.handleEvent(new SwitchingSource.SourceRequest(0, Note.fromMidi(60 + i), 0, 1500, NoteMode.singleNote));
			// The index stops at 7, so for the ninth note (i = 8) the check falls on the eighth
			// voice.
			assertTrue(voices.get(Math.min(i, 7)).isActive());
		}
		// The first voice now plays the ninth note; the eighth keeps its own.
		assertTrue(voices.get(0).getReleaseTime() > voices.get(7).getReleaseTime());
	}
}
