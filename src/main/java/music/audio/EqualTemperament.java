/*
 * Tunes notes in twelve-tone equal temperament from a reference frequency for the note at zero
 * semitones. It also turns a frequency back into its nearest note plus a cents offset.
 */
package music.audio;

public class EqualTemperament implements Tuner {
	private static final double SEMITONE_RATIO = Math.pow(2, 1.0 / 12);
	private static final double LOG_2 = Math.log(2);

	private final double referenceFrequency;

	public EqualTemperament(double reference) {
		this.referenceFrequency = reference;
	}

	private double frequencyAt(int semitonesFromA4, double cents) {
		// Each semitone multiplies by the twelfth root of two, so twelve semitones above a 440
		// reference give 880.
		return referenceFrequency * Math.pow(SEMITONE_RATIO, semitonesFromA4
				+ cents / 100);
	}

	public static double ratioToCents(double ratio) {
		return Math.log(ratio) * 1200 / LOG_2;
	}

	@Override
	public double frequency(Note note) {
		return frequencyAt(note.semitonesFromA4, 0);
	}

	@Override
	public double frequencyWithCents(Note note, double cents) {
		return frequencyAt(note.semitonesFromA4, cents);
	}

	@Override
	public double frequencyOfMidi(int midiNote) {
		return frequencyAt(Note.toSemitonesFromA4(midiNote), 0);
	}

	@Override
	public NoteCents noteFromFrequency(double frequency) {
		// With reference 440, a frequency of 450 Hz is about 38.9 cents up, so the exact MIDI
		// value 69.389 rounds to 69 with +38.9 cents left over.
		double exactMidiNumber = 69
				+ (ratioToCents(frequency / referenceFrequency) / 100);
		Note nearest = Note.fromMidi((int) Math.round(exactMidiNumber));
		double diffCents = (exactMidiNumber - nearest.getMidiNumber()) * 100;
		return new NoteCents(nearest, diffCents);
	}
}
