/*
 * Tests the tuning file format. A temperament and a tuning go through toJson and come back equal
 * from parse. Three bad documents must each raise ImportFormatException.
 */
package tuner2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;
import java.util.UUID;

import json.ImportFormatException;
import music.audio.Pitch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TuningFileParserTest {
	/**
	 * Puts a well-formed uuid field into the bad documents below.
	 */
	private static final String UUID_TEXT = "\"uuid\": \"1b4e28ba-2fa1-4d3b-a3f5-ef19b5a7633b\"";

	@Test
	public void exportParsesBackEqual() {
		// Twelve offsets in cents, one per pitch class.
		Temperament temperament = new Temperament(UUID.randomUUID(), "Meantone",
				new double[]{0, -23.95, -6.84, 10.26, -13.69, 3.42, -20.53, -3.42, 13.69, -10.26, 6.84, -17.11});
		// Drop D uses one note without an offset, one at -3 cents, and Bb3 as its transposition.
		Tuning tuning = new Tuning(UUID.randomUUID(), "Drop D", new NoteOffset[]{
				new NoteOffset(Pitch.parse("D2")), new NoteOffset(Pitch.parse("E4"), -3)}, Pitch.parse("Bb3"), false, true);

		TuningFileParser.TuningFile file = TuningFileParser.parse(TuningFileParser.toJson(List.of(temperament), List.of(tuning)));

		assertEquals(List.of(temperament), file.getTemperaments());
		assertEquals(List.of(tuning), file.getTunings());
		// The id is also checked on its own, apart from list equality.
		assertEquals(tuning.getId(), ((Tuning) file.getTunings().get(0)).getId());
	}

	@Test
	public void refusesWrongVersionBadNoteAndOffsetPast1200() {
		// Only version 1 is read.
		assertThrows(ImportFormatException.class, () -> TuningFileParser.parse("{\"version\": 2}"));
		// The note text E#b4 does not parse as a pitch.
		assertThrows(ImportFormatException.class, () -> TuningFileParser.parse("{\"version\": 1, \"tunings\": [{\"name\": \"x\", "
				+ UUID_TEXT + ", \"instrumentTransposition\": \"C4\", \"notes\": [{\"note\": \"E#b4\"}]}]}"));
		// There are twelve offsets, so the count is right, but the first lies past 1200 cents.
		assertThrows(ImportFormatException.class, () -> TuningFileParser.parse("{\"version\": 1, \"temperaments\": [{\"name\": \"x\", "
				+ UUID_TEXT + ", \"offsets\": [1200.5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]}]}"));
	}
}
