/*
 * Checks that a reference pitch and a temperament set through TuningPreferences reach the static
 * tuning that Note uses for frequencies. The main looper runs after each setter so the change is
 * applied before the next step.
 */
package app.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.UUID;

import music.audio.EqualTemperament;
import music.audio.Note;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tuner2.Temperament;

@RunWith(RobolectricTestRunner.class)
public class TuningPreferencesTest {

	@After
	public void restoreEqualTemperament() {
		// The tuning in Note is static, so without this reset later tests would compute notes from
		// 415 Hz.
		Note.setTuning(new EqualTemperament(440));
	}

	@Test
	public void referencePitchAndTemperamentChangeNoteFrequencies() {
		// Not the AppServices singleton, which would still listen to an earlier test's settings.
		TuningPreferences preferences = new TuningPreferences(RuntimeEnvironment.getApplication());
		Note c5 = Note.fromMidi(72);
		double[] offsets = new double[12];
		offsets[3] = 10;

		preferences.setReferencePitch(415f);
		shadowOf(Looper.getMainLooper()).idle();
		preferences.setTemperament(new Temperament(UUID.randomUUID(), "C raised", offsets));
		shadowOf(Looper.getMainLooper()).idle();

		// Expected value: C5 is three semitones above A4 at 415 Hz, and the 10-cent offset adds
		// 0.1 semitone, giving 415·2^(3.1/12); A4 itself stays at 415.
		assertEquals(415 * Math.pow(2, 3.1 / 12), Note.frequency(c5), 1e-6);
		assertEquals(415, Note.frequency(Note.fromMidi(69)), 1e-6);
	}
}
