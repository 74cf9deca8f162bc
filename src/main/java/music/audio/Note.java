/*
 * Represents a pitch as signed semitones from A4 (MIDI 69) and converts it through one static
 * Tuner shared by all notes. The Tuner is equal temperament at 440 Hz unless setTuning replaces
 * it. Equality and hash depend only on the semitone count.
 */
package music.audio;

public class Note {
	public final int semitonesFromA4;
	private static Tuner tuning = new EqualTemperament(440.0);

	private Note(int semitonesFromA4) {
		this.semitonesFromA4 = semitonesFromA4;
	}

	public static double frequency(Note note) {
		return tuning.frequency(note);
	}

	public static double frequencyWithCents(Note note, double cents) {
		return tuning.frequencyWithCents(note, cents);
	}

	public static NoteCents noteNearest(double freq) {
		return tuning.noteFromFrequency(freq);
	}

	public static Note fromMidi(int midiNote) {
		return new Note(midiNote - 69);
	}

	public static Note fromCSemitones(int semitonesFromC) {
		// C-based numbering counts C4 as 0, so C4 becomes -9 semitones from A4, which is MIDI 60.
		return new Note(semitonesFromC - 9);
	}

	public static int toSemitonesFromA4(int midiNote) {
		return midiNote - 69;
	}

	/**
	 * Replacing the tuner changes every later frequency and noteNearest result for every caller.
	 */
	public static void setTuning(Tuner tuning) {
		Note.tuning = tuning;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Note))
			return false;
		Note other = (Note) obj;
		return semitonesFromA4 == other.semitonesFromA4;
	}

	public int getMidiNumber() {
		return semitonesFromA4 + 69;
	}

	public int semitonesBetween(Note other) {
		return this.semitonesFromA4 - other.semitonesFromA4;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(semitonesFromA4).hashCode();
	}

	public Note transpose(int semitones) {
		return new Note(semitonesFromA4 + semitones);
	}

	@Override
	public String toString() {
		return "MidiNote{" + getMidiNumber() + "}";
	}
}
