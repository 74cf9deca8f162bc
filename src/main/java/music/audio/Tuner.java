package music.audio;

/**
 * Maps notes to frequencies and back. Note holds the one in use (Note.setTuning); equal
 * temperament and the tempered tuners of tuner2.Temperament implement it.
 */
public interface Tuner {
	double frequency(Note note);

	double frequencyWithCents(Note note, double cents);

	double frequencyOfMidi(int midiNote);

	/** The nearest note to the frequency and how many cents the frequency lies above it. */
	NoteCents noteFromFrequency(double frequency);
}
