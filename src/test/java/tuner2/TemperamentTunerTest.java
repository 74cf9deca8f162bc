package tuner2;

import static org.junit.Assert.assertEquals;

import java.util.UUID;
import music.audio.Note;
import music.audio.NoteCents;
import org.junit.After;
import org.junit.Test;

public class TemperamentTunerTest {

	@After
	public void restoreEqualTemperament() {
		Note.setTuning(new music.audio.EqualTemperament(440));
	}

	@Test
	public void referencePitchAndOffsetsMoveNotesAndTheNearestNote() {
		double[] offsets = new double[12];
		offsets[3] = -40; // C, counting pitch classes from A
		Note.setTuning(new Temperament(UUID.randomUUID(), "C low", offsets).createTuner(442));

		assertEquals(442, Note.frequency(Note.fromMidi(69)), 1e-9);
		assertEquals(442 * Math.pow(2, 2.6 / 12), Note.frequency(Note.fromMidi(72)), 1e-9);
		// 45 cents above B4 at A = 440: nearer the lowered C5 than B4 at A = 442
		NoteCents nearest = Note.noteNearest(440 * Math.pow(2, 2.45 / 12));
		assertEquals(72, nearest.note.getMidiNumber());
		assertEquals(-22.85, nearest.cents, 0.01);
	}
}
